/*
 * Starts monitoring on the tab at index 1 after a read and checks the curve against the values the
 * stubs send. It also checks that a device which stops answering is reported lost, and that a
 * locked monitor keeps its own curve and colour while autoscale follows the new one.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import java.util.Arrays;
import java.util.List;

import javax.swing.JOptionPane;

import org.junit.Test;

public class MonitorTest
{
/**
 * True when each of the last sent.size() samples is one of sent. Samples shift in continuously, so
 * only membership is checked, not order or phase.
 */
static boolean holds(Curve cu, int monitor, List<Integer> sent)
{
 int[] v=cu.values[monitor];
 for(int i=v.length-sent.size();i<v.length;i++)
  if(!sent.contains(v[i]))
   return(false);
 return(true);
}
static Fra start(String device) throws Exception
{
 Fra f=DeviceTest.read(device);
 Gui.edt(()->f.tabbedPane.setSelectedIndex(1));
 Gui.click(f.mb_startstop);
 Gui.waitFor(()->f.scom.monitor,"monitoring to start");
 return(f);
}

@Test
public void curveHoldsTheValuesTheDeviceSent() throws Exception
{
 Fra f=start("device-emcom.properties");
 Gui.waitFor(()->holds(f.cu,0,Arrays.asList(5,15,25))&&Arrays.asList("5","15","25").contains(f.t_monvalue.getText()),"the monitor values");
 assertEquals(f.cu.colornames[f.drawmon[0]],f.b_moncolor.color);
 assertEquals("Stop",f.mb_startstop.getText());
 Gui.click(f.mb_startstop);
 Gui.waitFor(()->!f.scom.monitor,"monitoring to stop");
 assertEquals("Start",f.mb_startstop.getText());
}

@Test
public void emcomDeviceThatStopsAnsweringIsReportedLost() throws Exception
{
 Fra f=start("device-emcom.properties");
 Gui.waitFor(()->holds(f.cu,0,Arrays.asList(5,15,25)),"the monitor values");
 // Closing the connection under the running monitor leaves it without answers.
 f.scom.jd.close();
 assertEquals("Connection lost",Gui.answer(JOptionPane.OK_OPTION));
 assertFalse(f.scom.monitor);
 assertEquals("Start",f.mb_startstop.getText());
}

@Test
public void lockedMonitorKeepsItsCurveAndAutoScales() throws Exception
{
 Fra f=start("device-legacy.properties");
 Gui.waitFor(()->holds(f.cu,0,Arrays.asList(10,20,30,40)),"monitor 1");
 Gui.edt(()->
 {
  f.ch_monlocked.doClick();
  f.ch_autoscale.doClick();
  // Locking monitor 1 before switching keeps its curve drawn in its own colour; the lock box then
  // shows unticked for monitor 2.
  f.c_monitor.setSelectedIndex(1);
 });
 Gui.waitFor(()->holds(f.cu,1,Arrays.asList(1000,1500,2000)),"monitor 2");
 assertNotEquals(0,f.drawmon[0]);
 assertNotEquals(0,f.drawmon[1]);
 assertNotEquals(f.drawmon[0],f.drawmon[1]);
 assertEquals(f.cu.colornames[f.drawmon[1]],f.b_moncolor.color);
 assertFalse(f.ch_monlocked.isSelected());
 Gui.waitFor(()->f.mt_maxvalue.getText().equals("2000"),"the scale to grow to 2000");
 Gui.click(f.mb_startstop);
 Gui.waitFor(()->!f.scom.monitor,"monitoring to stop");
 Gui.edt(()->
 {
  f.ch_autoscale.doClick();
  // With autoscale off and monitoring stopped, one press of mb_aup raises the maximum from 2000 to
  // 2100.
  f.mb_aup.doClick();
 });
 assertEquals("2100",f.mt_maxvalue.getText());
}
}
