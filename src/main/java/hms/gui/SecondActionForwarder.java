/*
 * Passes every action event it receives to handleSecond on the handler of the WizardController2 it
 * was built with.
 */
package hms.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SecondActionForwarder implements ActionListener
	{
	final WizardController2 owner;

	SecondActionForwarder(final WizardController2 owner)
		{
		this.owner = owner;
		}

	@Override
	public void actionPerformed(final ActionEvent e)
		{
		this.owner.handler.handleSecond(e);
		}

	}
