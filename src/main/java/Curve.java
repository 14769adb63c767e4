/*
 * Keeps the last width samples of each of 100 monitors and draws the monitors whose drawmon entry
 * on ik is not 0 as line curves, in the colour that entry indexes in colornames. setValue shifts
 * one monitor's row left and appends the new sample; with autoscale on, a larger sample widens the
 * range. calculateCoef turns the span valuerangemin..range into coef and puts the limits into ik's
 * range fields. getNextColor and releaseColor share colorused to hand out colours 1 to 9.
 */
import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JComponent;

/**
 * Draws the monitor values as curves, one colour per monitor, between valuerangemin and valuerange.
 */
class Curve extends JComponent
{
Fra ik;
int valuerange=255;
int valuerangemin=0;
double coef;
boolean autoscale=false;
int autoscalemax=1;
boolean enabled=false;
Color[] colornames={Color.white,Color.red,Color.blue,Color.green,Color.magenta,Color.orange,Color.cyan,Color.black,Color.pink,Color.gray};
boolean[] colorused=new boolean[10];
int nextcolor=1;
boolean releasePos=false;
int mousex=0;
int width=400;
/**
 * Row m holds monitor m's samples, oldest at index 0 and newest at width-1.
 */
int[][] values=new int[100][width];

public Curve(Fra ik)
{
 this.ik=ik;
 calculateCoef(valuerange);
}
/**
 * Scale from valuerangemin to range; the span is at least 1.
 */
void calculateCoef(int range)
{
 coef=1.0/Math.max(1,range-valuerangemin);
 ik.mt_maxvalue.setText(""+valuerange);
 ik.mt_minvalue.setText(""+valuerangemin);
 repaint();
}
/**
 * A colour 1..9 not in use, searched from nextcolor; 0 when all are taken.
 */
int getNextColor()
{
 for(int i=0;i<9;i++)
 {
  // The search wraps and skips 0 (white): nextcolor 9 tries 9 at i=0, then (9-1+1)%9+1 = 1 at i=1.
  int c=(nextcolor-1+i)%9+1;
  if(!colorused[c])
  {
   colorused[c]=true;
   nextcolor=c%9+1;
   return(c);
  }
 }
 return(0);
}
void releaseColor(int c)
{
 colorused[c]=false;
}
void setValue(int monitor, int value)
{
 System.arraycopy(values[monitor],1,values[monitor],0,width-1);
 values[monitor][width-1]=value;
 if(monitor==ik.currentmon)
  ik.t_monvalue.setText(""+value);
 if(autoscale&&value>autoscalemax)
 {
  autoscalemax=value;
  valuerange=value;
  calculateCoef(valuerange);
 }
}
public void paintComponent(Graphics g)
{
 g.setColor(Color.white);
 g.fillRect(0,0,getWidth(),getHeight());
 if(!enabled)
  return;
 int h=getHeight()-1;
 for(int m=0;m<values.length;m++)
 {
  if(ik.drawmon[m]==0)
   continue;
  g.setColor(colornames[ik.drawmon[m]]);
  // A sample equal to valuerangemin lands at y=h (the bottom) and one equal to valuerange at y=0;
  // sample index x is stretched from width columns to the component's width.
  for(int x=1;x<width;x++)
   g.drawLine((x-1)*getWidth()/width,h-(int)((values[m][x-1]-valuerangemin)*coef*h),x*getWidth()/width,h-(int)((values[m][x]-valuerangemin)*coef*h));
 }
}
}
