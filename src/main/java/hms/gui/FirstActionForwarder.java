/*
 * Passes every action event it receives to handleFirst on the handler of the WizardController2 it
 * was built with.
 */
package hms.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FirstActionForwarder implements ActionListener
	{
	final WizardController2 owner;

	FirstActionForwarder(final WizardController2 owner)
		{
		this.owner = owner;
		}

	@Override
	public void actionPerformed(final ActionEvent e)
		{
		this.owner.handler.handleFirst(e);
		}

	}
