/*
 * Runnable that shows a depth order in the depthOrderCombo of an Hmr52Panel. It rounds the value
 * to a multiple of 6 and sets both the selection and the original value to the matching message
 * text. It does nothing once the panel is disposed, or when the rounded value is not 24, 30, 36,
 * 42, 48, 54 or 60.
 */
package hms.gui.basin;

import hms.Messages;

class DepthOrderUpdate implements Runnable
{
  final Hmr52Panel owner;
  final int depthOrder;

  DepthOrderUpdate( Hmr52Panel owner, int depthOrder )
  {
    this.owner = owner;
    this.depthOrder = depthOrder;
  }

  @Override
  public void run()
  {
    if( owner.disposed )
      return;

    // Subtracting the remainder rounds toward zero to a multiple of 6: 29 gives 29 - 5 = 24, and
    // 65 gives 60. A result outside 24 to 60, such as 18 or 66, matches no branch, and the combo
    // keeps its current state.
    int roundedOrder = depthOrder - ( depthOrder % 6 );
    if( roundedOrder == 24 )
    {
      owner.depthOrderCombo.setSelectedItem( Messages.getText( "HMR52_DepthOrder_24" ));
      owner.depthOrderCombo.setOriginalValue( Messages.getText( "HMR52_DepthOrder_24" ));
    }
    else if( roundedOrder == 30 )
    {
      owner.depthOrderCombo.setSelectedItem( Messages.getText( "HMR52_DepthOrder_30" ));
      owner.depthOrderCombo.setOriginalValue( Messages.getText( "HMR52_DepthOrder_30" ));
    }
    else if( roundedOrder == 36 )
    {
      owner.depthOrderCombo.setSelectedItem( Messages.getText( "HMR52_DepthOrder_36" ));
      owner.depthOrderCombo.setOriginalValue( Messages.getText( "HMR52_DepthOrder_36" ));
    }
    else if( roundedOrder == 42 )
    {
      owner.depthOrderCombo.setSelectedItem( Messages.getText( "HMR52_DepthOrder_42" ));
      owner.depthOrderCombo.setOriginalValue( Messages.getText( "HMR52_DepthOrder_42" ));
    }
    else if( roundedOrder == 48 )
    {
      owner.depthOrderCombo.setSelectedItem( Messages.getText( "HMR52_DepthOrder_48" ));
      owner.depthOrderCombo.setOriginalValue( Messages.getText( "HMR52_DepthOrder_48" ));
    }
    else if( roundedOrder == 54 )
    {
      owner.depthOrderCombo.setSelectedItem( Messages.getText( "HMR52_DepthOrder_54" ));
      owner.depthOrderCombo.setOriginalValue( Messages.getText( "HMR52_DepthOrder_54" ));
    }
    else if( roundedOrder == 60 )
    {
      owner.depthOrderCombo.setSelectedItem( Messages.getText( "HMR52_DepthOrder_60" ));
      owner.depthOrderCombo.setOriginalValue( Messages.getText( "HMR52_DepthOrder_60" ));
    }
  }
}
