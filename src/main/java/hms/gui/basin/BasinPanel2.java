/*
 * Shows the basin name and one element's name in bold labels, and keeps both current through two
 * model listeners that post label updates to the Swing event thread. Nothing here is editable, so
 * reload does nothing and needsSave reports no pending save. dispose detaches both listeners.
 */
package hms.gui.basin;

import hms.Messages;
import hms.NodeType;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinListenerAdapter2;
import hms.model.basin.BasinListenerAdapter3;
import hms.model.basin.BasinModel2;
import hms.model.basin.ComponentEventAdapter;
import hms.model.basin.Subbasin;

import java.awt.Font;
import java.util.Optional;

import javax.swing.JLabel;

/**
 * Base panel showing the names of a basin and of one of its elements.
 */
@SuppressWarnings("serial")
public
abstract
class BasinPanel2
extends BasePanel
{
/**
 * These labels are package-visible so the name listeners in this package can set the value labels.
 */
JLabel basinNameLabel;
JLabel basinNameValue;
JLabel nameLabel;
JLabel nameValue;

private final transient BasinElement2 element;
private final transient BasinModel2 basin;
private final transient BasinListenerAdapter3 basinListener;
private final transient BasinListenerAdapter2 elementListener;


public
BasinPanel2(final Subbasin element, final BasinModel2 basin)
{
	this.element  = element;
	this.basin    = basin;

	Font font = getFont();
	// A bold copy of the panel's own font, with the same face and size, shared by all four labels.
	Font boldy = new Font(font.getName(), Font.BOLD, font.getSize());
	basinNameLabel = new JLabel(Messages.get("Element_BasinName_L"));
	basinNameLabel.setHorizontalTextPosition(JLabel.RIGHT);
	basinNameLabel.setToolTipText(Messages.get("Element_BasinName_TT"));
	basinNameLabel.setFont(boldy);

	basinNameValue = new JLabel(basin.name());
	basinNameValue.setHorizontalAlignment(JLabel.LEADING);
	basinNameValue.setFont(boldy);

	nameLabel = new JLabel(Messages.get("Element_Name_L"));
	nameLabel.setHorizontalTextPosition(JLabel.RIGHT);
	nameLabel.setToolTipText(Messages.get("Element_Name_TT"));
	nameLabel.setFont(boldy);

	nameValue = new JLabel(element.getName());
	nameValue.setHorizontalAlignment(JLabel.LEADING);
	nameValue.setFont(boldy);

	// The listeners are created last, after both value labels exist, because their callbacks write
	// to those labels.
	basinListener   = new BasinNameListener3(this, basin);
	elementListener = new ElementNameListener2(this, element);
}

@Override
public
void reload()
{
}


@Override
public
boolean needsSave(NodeType type)
{
	return false;
}

@Override
public
void dispose()
{
	Optional.ofNullable(basinListener).ifPresent(BasinListenerAdapter3::detach);
	Optional.ofNullable(elementListener).ifPresent(ComponentEventAdapter::dispose);
	return;
}
}
