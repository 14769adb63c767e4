/*
 * Starts the program through Paramlite.main and checks that a new Fra window is visible, has an
 * icon and a title ending in the version, and shows four tabs in a fixed order.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class StartTest
{
@Test
public void mainShowsTheWindowWithItsTabs()
{
 // Frames that already exist are recorded first, so only a window opened by this call counts and
 // not one left over from another test.
 List<Frame> before=Arrays.asList(Frame.getFrames());
 Paramlite.main(new String[0]);
 Fra f=null;
 for(Frame w:Frame.getFrames())
  if(w instanceof Fra&&!before.contains(w))
   f=(Fra)w;
 assertNotNull(f);
 assertTrue(f.isShowing());
 assertTrue(f.getTitle().endsWith(" v1.40"));
 assertNotNull(f.getIconImage());
 assertEquals("Parameters",f.tabbedPane.getTitleAt(0));
 assertEquals("Monitor",f.tabbedPane.getTitleAt(1));
 assertEquals("Program",f.tabbedPane.getTitleAt(2));
 assertEquals("IP dongle",f.tabbedPane.getTitleAt(3));
}
}
