package hms.gui.actions2;

import hms.Messages;
import hms.gui.actions.ForecastParameterAction;
import hms.gui.actions.ForecastParameterNameAction;
import hms.model.basin.ElementUtils;
import hms.model.basin.RouteMethod;
import hms.model.basin.ZoneConfiguration;
import hms.model.basin.loss.LossMethod;
import hms.model.basin.recession.BaseflowMethod;
import hms.model.basin.snow.SnowMethod;
import hms.model.basin.transform.TransformMethod;
import hms.model.blend.ElementBase;
import hms.model.blend.Forecast;
import hms.model.blend.LimitElement;
import hms.model.data.ProjectDataRegistry;
import hms.model.project.ComputeSpecification;
import hms.model.project.ComputeType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JMenuItem;

/**
 * Rebuilds the Forecast menu and the forecast edit menu based on the
 * loss, transform, baseflow, route and snow methods of the current
 * forecast (if compute spec not null and has a forecast type).
 */
class ForecastMenuRebuilder implements Runnable {


    //Fields
    final MainFrame frame;

    ForecastMenuRebuilder(MainFrame frame) { this.frame = frame; }


    /**
     * Sets the Forecast menu items based on current
     * loss, transform, baseflow, route and snow methods
     */
    @Override
    public void run() {

        // Both menus are emptied first so no item from an earlier rebuild survives. When the spec
        // is null or not a forecast, nothing is added and both menus end up disabled below.
        frame.forecastMenu.removeAll();
        frame.forecastEditMenu.removeAll();

        ComputeSpecification spec = ProjectDataRegistry.getComputeSpec();
        if( spec != null && spec.getType().equals(ComputeType.FORECAST) )
        {
            // The FORECAST type check above is what makes this cast hold.
            Forecast forecast = (Forecast) spec;

            List<LossMethod> lossMethods = new ArrayList<>();
            String lossMethod = forecast.getLossMethod();

            if (lossMethod != null && lossMethod.length()>0 )
            {

                // Loss methods are collected only when the forecast's loss method string is
                // non-empty; otherwise the list stays empty and no loss items are built. The none
                // and gridded Green-Ampt entries are then dropped so they get no menu item.
                // List.remove drops only the first equal entry and does nothing when the method is
                // absent.
                lossMethods.addAll(ElementUtils.collectLossRates(forecast.getBasinElements()));

                // remove loss None method
                lossMethods.remove(LossMethod.LOSS_RATE_NONE);
                // remove gridded Green-Ampt method
                lossMethods.remove(LossMethod.GRIDDED_GREEN_AMPT);
            }

            List<TransformMethod> transformMethods = new ArrayList<>();
            String transformMethod = forecast.getTransformMethod();
            if (transformMethod != null && transformMethod.length()>0 ) {

                // Collected only for a non-empty transform method string. The none and tabular
                // entries are dropped afterwards so they get no menu item.
                transformMethods.addAll(ElementUtils.collectTransforms(forecast.getBasinElements()));
                // remove Transform None method
                transformMethods.remove(TransformMethod.TRANSFORM_NONE);
                // remove Tabular Transform method
                transformMethods.remove(TransformMethod.TABULAR_TRANSFORM);

            }

            List<BaseflowMethod> baseflowMethods = new ArrayList<>();
            String baseflowMethod = forecast.getBaseflowMethod();
            if (baseflowMethod != null && baseflowMethod.length()>0 ) {

                // Collected only for a non-empty baseflow method string. The none and monthly
                // constant entries are dropped afterwards so they get no menu item.
                baseflowMethods.addAll(ElementUtils.collectBaseflows(forecast.getBasinElements()));
                // remove Baseflow None method
                baseflowMethods.remove(BaseflowMethod.BASEFLOW_NONE);
                // remove Monthly Constant method
                baseflowMethods.remove(BaseflowMethod.MONTHLY_CONSTANT);
            }

            List<RouteMethod> routeMethods = new ArrayList<>();
            String routeMethod = forecast.getRoutingMethod();
            if (routeMethod != null && routeMethod.length()>0 ) {

                // Collected only for a non-empty routing method string. The none entry is dropped
                // so it gets no menu item.
                routeMethods.addAll(ElementUtils.collectRoutes(forecast.getBasinElements()));
                // remove Route None method
                routeMethods.remove(RouteMethod.ROUTE_NONE);


            }

            List<SnowMethod> snowMethods = new ArrayList<>();
            String snowMethod = forecast.getSnowMethod();
            if (snowMethod != null && snowMethod.length()>0 ) {

                // Collected only for a non-empty snow method string. The none entry is dropped so
                // it gets no menu item.
                snowMethods.addAll(ElementUtils.collectDistinctCategories(forecast.getBasinElements()));
                    // remove Snow None method
                snowMethods.remove(SnowMethod.NONE);


            }

             // create the menu item buttons

                if (lossMethods.isEmpty() && transformMethods.isEmpty() && baseflowMethods.isEmpty()
                        && routeMethods.isEmpty() && snowMethods.isEmpty())

                {
                    // do nothing
                }

                else
                {
                    // add a menu item for each method

                    // add Loss items
                    for (Iterator<LossMethod> iterator = LossMethod.sortByOrder(lossMethods).iterator();
                        iterator.hasNext(); )
                    {
                        // Items are added in the order returned by sortByOrder, and each category
                        // is appended after the one before it. Each method always adds one
                        // Forecast menu item and, when a limit element is found, one edit menu
                        // item.
                        final LossMethod method = iterator.next();

                        // The name is the localized prefix, a space and the display name; a prefix
                        // "P" and a display name "D" give "P D". The same string labels both items
                        // and is passed to both actions.
                        String menuName =
                            Messages.getText("CO_ForecastParameter_Loss").concat(" " + method.getDisplayName());

                        JMenuItem button = new JMenuItem(menuName);

                        // add action listener to new button
                        button.setAction(new ForecastParameterAction(menuName));

                        // The enabled state comes from forecast-wide loss data rather than from
                        // this method, so every loss item shares the same state.
                        if (forecast.hasLossRateData(false)) // check if any global rate data present
                        {
                            button.setEnabled(true);
                        } else {
                            button.setEnabled(false);
                        }

                        // add button to main Forecast menu
                        frame.forecastMenu.add(button);

                        // look for Limit elements to configure edit menu item
                        boolean hasLimitElement = false;

                        // The zone configuration is looked up from the forecast's loss method
                        // string, not from the loop's method, so every loss item searches the same
                        // element names.
                        ZoneConfiguration zoneConfiguration =
                            forecast.findElement(forecast.getLossMethod());

                        // The search stops at the first LimitElement. For each element name it
                        // checks collectInputs first, then findInputs, before moving to the next
                        // name.
                        for (String elementName : zoneConfiguration.getElementNames())
                        {
                            for (ElementBase input : forecast.collectInputs(method, elementName))
                            {
                                // find limit element

                                if (input instanceof LimitElement)
                                {
                                    hasLimitElement = true;
                                    // This break leaves only the inner input loop; the element
                                    // loop is left by the check further down.
                                    break;

                                    // break out of searching methods if one limit found
                                }

                            } // end for each input within the element

                            // findInputs is consulted only when collectInputs held no limit for
                            // this element.
                            if ( !hasLimitElement)
                            {
                                for (ElementBase input : forecast.findInputs(method, elementName))
                                {
                                    // find limit element

                                    if (input instanceof LimitElement)
                                    {
                                        hasLimitElement = true;
                                        break;

                                        // break out of searching forecast inputs if limit found
                                    }

                                } // end for each input within the item

                            }

                            // Stops scanning further element names once any limit has been found
                            // for this method.
                            if (hasLimitElement) // break out of searching elements
                            {
                                break;
                            }

                        } // end for each element with the method

                        // The edit item exists only for methods with a limit element. It has the
                        // same name as the menu item, a different action and the same enabled
                        // rule.
                        if (hasLimitElement) {

                            JMenuItem button2 = new JMenuItem(menuName);

                            // add action listener to new button
                            button2.setAction(new ForecastParameterNameAction(menuName));

                            if (forecast.hasLossRateData(false)) // check if any global rate data present
                            {
                                button2.setEnabled(true);
                            } else {
                                button2.setEnabled(false);
                            }

                            // add button to edit menu
                            frame.forecastEditMenu.add(button2);
                        }

                    } // end for each loss item

                    // add transform items
                    for (Iterator<TransformMethod> iterator =
                        TransformMethod.sortByOrder(transformMethods).iterator();
                        iterator.hasNext(); )
                    {
                        // The same pattern as the loss items, with enabling based on
                        // hasTransformData.
                        final TransformMethod method = iterator.next();

                        String menuName =
                            Messages.getText("CO_ForecastParameter_Transform").concat(" " +
                                method.getDisplayName());

                        JMenuItem button = new JMenuItem(menuName);

                        // add action listener to new button
                        button.setAction(new ForecastParameterAction(menuName));

                        if (forecast.hasTransformData(false)) // check if any global rate data present
                        {
                            button.setEnabled(true);
                        } else {
                            button.setEnabled(false);
                        }

                        // add button to main ForecastMenu menu
                        frame.forecastMenu.add(button);

                        // look for Limit elements to configure edit menu item
                        boolean hasLimitElement = false;

                        // The zone lookup uses the forecast's transform method string, so all
                        // transform items search the same element names.
                        ZoneConfiguration zoneConfiguration =
                            forecast.findElement(forecast.getTransformMethod());

                        for (String elementName : zoneConfiguration.getElementNames())
                        {
                            for (ElementBase input : forecast.collectInputs(method, elementName))
                            {
                                // find limit element

                                if (input instanceof LimitElement)
                                {
                                    hasLimitElement = true;
                                    break;

                                    // break out of searching methods if one limit found
                                }

                            } // end inner for each input in method

                            // findInputs is checked only when collectInputs held no limit.
                            if ( !hasLimitElement)
                            {
                                for (ElementBase input : forecast.findInputs(method, elementName))
                                {
                                    // find limit element

                                    if (input instanceof LimitElement)
                                    {
                                        hasLimitElement = true;
                                        break;

                                        // break out of searching forecast inputs if one limit found
                                    }

                                } // end inner for each input in forecast

                            }

                            if (hasLimitElement) // break out of searching elements
                            {
                                break;
                            }

                        } //end middle for loop

                        // The edit item is added only when a limit element was found for this
                        // transform method.
                        if (hasLimitElement){

                            JMenuItem button2 = new JMenuItem(menuName);

                            // add action listener to new button
                            button2.setAction(new ForecastParameterNameAction(menuName));

                            if (forecast.hasTransformData(false)) // check if any global rate data present
                            {
                                button2.setEnabled(true);
                            } else {
                                button2.setEnabled(false);
                            }

                            // add button to edit menu
                            frame.forecastEditMenu.add(button2);
                        }

                    } // end for each transform item

                    // add baseflow items
                    for (Iterator<BaseflowMethod> iterator =
                        BaseflowMethod.sortByOrder(baseflowMethods)
                        .iterator();
                        iterator.hasNext(); )
                    {
                        // The same pattern as the loss items, with enabling based on
                        // hasBaseflowData.
                        final BaseflowMethod method = iterator.next();

                        String menuName =
                            Messages.getText("CO_ForecastParameter_Baseflow").concat(" " +
                                method.getDisplayName());

                        JMenuItem button = new JMenuItem(menuName);

                        // add action listener to new button
                        button.setAction(new ForecastParameterAction(menuName));

                        if (forecast.hasBaseflowData(false)) // check if any global rate data present
                        {
                            button.setEnabled(true);
                        } else {
                            button.setEnabled(false);
                        }

                        // add button to main ForecastMenu menu
                        frame.forecastMenu.add(button);

                        // look for Limit elements to configure edit menu item
                        boolean hasLimitElement = false;

                        // The zone lookup uses the forecast's baseflow method string, shared by
                        // all baseflow items.
                        ZoneConfiguration zoneConfiguration =
                            forecast.findElement(forecast.getBaseflowMethod());

                        for (String elementName : zoneConfiguration.getElementNames())
                        {
                            for (ElementBase input : forecast.collectInputs(method, elementName))
                            {
                                // find limit element

                                if (input instanceof LimitElement)
                                {
                                    hasLimitElement = true;
                                    break;

                                    // break out of searching methods if one limit found
                                }

                            } // end inner for each input in method

                            if ( !hasLimitElement)
                            {
                                for (ElementBase input : forecast.findInputs(method, elementName))
                                {
                                    // find limit element

                                    if (input instanceof LimitElement)
                                    {
                                        hasLimitElement = true;
                                        break;

                                        // break out of searching forecast inputs if one limit found
                                    }

                                } // end inner for each input in forecast

                            }

                            if (hasLimitElement) // break out of searching elements
                            {
                                break;
                            }

                        } //end middle for loop


                        // The edit item is added only when a limit element was found for this
                        // baseflow method.
                        if (hasLimitElement){

                            JMenuItem button2 = new JMenuItem(menuName);

                            // add action listener to new button
                            button2.setAction(new ForecastParameterNameAction(menuName));

                            if (forecast.hasBaseflowData(false)) // check if any global rate data present
                            {
                                button2.setEnabled(true);
                            } else {
                                button2.setEnabled(false);
                            }

                            // add button to edit menu
                            frame.forecastEditMenu.add(button2);
                        }

                    } // end for each baseflow item

                     // add route items
                    for (Iterator<RouteMethod> iterator =
                        RouteMethod.sortByOrder(routeMethods).iterator();
                        iterator.hasNext(); )
                    {
                        // The same pattern as the loss items, with enabling based on
                        // hasReachRoutingData.
                        final RouteMethod method = iterator.next();

                        String menuName =
                            Messages.getText("CO_ForecastParameter_Route").concat(" " +
                                method.getDisplayName());

                        JMenuItem button = new JMenuItem(menuName);

                        // add action listener to new button
                        button.setAction(new ForecastParameterAction(menuName));

                        if (forecast.hasReachRoutingData(false)) // check if any global rate data present
                        {
                            button.setEnabled(true);
                        }
                        else
                        {
                            button.setEnabled(false);
                        }

                        // add button to main ForecastMenu menu
                        frame.forecastMenu.add(button);

                        // look for Limit elements to configure edit menu item
                        boolean hasLimitElement = false;

                        // The zone lookup uses the forecast's routing method string, shared by all
                        // route items.
                        ZoneConfiguration zoneConfiguration =
                            forecast.findElement(forecast.getRoutingMethod());

                        for (String elementName : zoneConfiguration.getElementNames())
                        {
                            for (ElementBase input : forecast.collectInputs(method, elementName))
                            {
                                // find limit element

                                if (input instanceof LimitElement)
                                {
                                    hasLimitElement = true;
                                    break;

                                    // break out of searching methods if one limit found
                                }

                            } // end inner for each input in method

                            if ( !hasLimitElement)
                            {
                                for (ElementBase input : forecast.findInputs(method, elementName))
                                {
                                    // find limit element

                                    if (input instanceof LimitElement)
                                    {
                                        hasLimitElement = true;
                                        break;

                                        // break out of searching forecast inputs if one limit found
                                    }

                                } // end inner for each input in forecast

                            }

                            if (hasLimitElement) // break out of searching elements
                            {
                                break;
                            }

                        } //end middle for loop

                        // The edit item is added only when a limit element was found for this
                        // route method.
                        if (hasLimitElement){

                            JMenuItem button2 = new JMenuItem(menuName);

                            // add action listener to new button
                            button2.setAction(new ForecastParameterNameAction(menuName));

                            if (forecast.hasReachRoutingData(false)) // check if any global rate data present
                            {
                                button2.setEnabled(true);
                            }
                            else
                            {
                                button2.setEnabled(false);
                            }

                            // add button to edit menu
                            frame.forecastEditMenu.add(button2);
                        }

                    } // end for each route item

                    // add Snow items
                    for (Iterator<SnowMethod> iterator =
                        SnowMethod.sortByOrder(snowMethods).iterator();
                        iterator.hasNext(); )
                    {
                        // The same pattern as the loss items. Passing hasSnowData straight to
                        // setEnabled has the same effect as the if/else form used above.
                        final SnowMethod method = iterator.next();

                        String menuName =
                            Messages.getText("CO_ForecastParameter_Snow").concat(" " +
                                method.getDisplayName());

                        JMenuItem button = new JMenuItem(menuName);

                        // add action listener to new button
                        button.setAction(new ForecastParameterAction(menuName));

                        button.setEnabled(forecast.hasSnowData(false)); // check if any global rate data present


                        // add button to main ForecastMenu menu
                        frame.forecastMenu.add(button);

                        // look for Limit elements to configure edit menu item
                        boolean hasLimitElement = false;

                        // The zone lookup uses the forecast's snow method string, shared by all
                        // snow items.
                        ZoneConfiguration zoneConfiguration =
                            forecast.findElement(forecast.getSnowMethod());

                        for (String elementName : zoneConfiguration.getElementNames())
                        {
                            for (ElementBase input : forecast.collectInputs(method, elementName))
                            {
                                // find limit element

                                if (input instanceof LimitElement)
                                {
                                    hasLimitElement = true;
                                    break;

                                    // break out of searching methods if one limit found
                                }

                            } // end inner for each input in method

                            if ( !hasLimitElement)
                            {
                                for (ElementBase input : forecast.findInputs(method, elementName))
                                {
                                    // find limit element

                                    if (input instanceof LimitElement)
                                    {
                                        hasLimitElement = true;
                                        break;

                                        // break out of searching forecast inputs if one limit found
                                    }

                                } // end inner for each input in forecast

                            }

                            if (hasLimitElement) // break out of searching elements
                            {
                                break;
                            }

                        } //end middle for loop

                        // The edit item is added only when a limit element was found for this snow
                        // method.
                        if (hasLimitElement){

                            JMenuItem button2 = new JMenuItem(menuName);

                            // add action listener to new button
                            button2.setAction(new ForecastParameterNameAction(menuName));

                            // check if any global rate data present
                            button2.setEnabled(forecast.hasSnowData(false));


                            // add button to edit menu
                            frame.forecastEditMenu.add(button2);
                        }

                    } // end for each snow item

                } // end else (method not empty)

        } // end if spec of type forecast

        // A menu is enabled only when it received at least one item, which may itself be disabled.
        // With no forecast, or all five lists empty, both menus stay disabled.
        if( frame.forecastMenu.getItemCount() > 0 ) {
            frame.forecastMenu.setEnabled(true);
        }
        else {
            frame.forecastMenu.setEnabled(false);
        }

        // The edit menu can stay disabled while the Forecast menu is enabled, when no method had a
        // limit element.
        if( frame.forecastEditMenu.getItemCount() > 0 ) {
            frame.forecastEditMenu.setEnabled(true);
        }
        else {
            frame.forecastEditMenu.setEnabled(false);
        }

    }  // run

} // end ForecastMenuRebuilder runnable
