/*
 * Runnable that sets a map frame's title and refreshes its main frame, doing nothing while
 * mainFrame is null.
 */
package hms.map;

class BasinTitleTask implements Runnable{
    final String title;
    final MapFrame owner;
    BasinTitleTask(MapFrame o, String t) { owner = o; title =t; }
    @Override public void run() { 
        if(owner.mainFrame != null) { 
            owner.setTitle(title); 
            owner.mainFrame.refreshFrame(); 
        } 
    }
}
