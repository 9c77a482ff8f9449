/*
 * Passes every action event it receives to handleThird on the handler of the WizardController2 it
 * was built with.
 */
package hms.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ThirdActionForwarder implements ActionListener
	{
	final WizardController2 owner;

	ThirdActionForwarder(final WizardController2 owner)
		{
		this.owner = owner;
		}

	@Override
	public void actionPerformed(final ActionEvent e)
		{
		this.owner.handler.handleThird(e);
		}

	}
