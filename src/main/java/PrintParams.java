import java.awt.Font;
import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Printable;

/**
 * Prints the product, the file description and one line per parameter, over as many pages as needed.
 */
class PrintParams implements Printable
{
Fra ik;
boolean printpar=false;
final int lineheight=14;

public PrintParams(Fra ik)
{
 this.ik=ik;
}
public int print(Graphics g, PageFormat pf, int page)
{
 if(!printpar)
  return(NO_SUCH_PAGE);
 int perpage=(int)(pf.getImageableHeight()/lineheight)-3;
 if(page*perpage>=Math.max(1,ik.numberofparameters))
  return(NO_SUCH_PAGE);
 // The names are read once, with the first page; later pages use them as loaded.
 if(page==0)
 {
  if(ik.fil.searchSkin(ik.e_name,ik.e_productver)==1)
   ik.fil.loadSkin(ik.e_name,ik.e_productver);
  else
   ik.fil.clearskn();
 }
 int x=(int)pf.getImageableX();
 int y=(int)pf.getImageableY()+lineheight;
 g.setFont(new Font("Monospaced",Font.PLAIN,10));
 g.drawString(ik.e_name+" v"+ik.e_productver,x,y);
 g.drawString(ik.t_filed.getText(),x,y+lineheight);
 y+=3*lineheight;
 for(int i=page*perpage;i<ik.numberofparameters&&i<(page+1)*perpage;i++)
 {
  g.drawString((i+1)+"  "+ik.fil.parnames[i]+"  "+ik.parameters[i]+"  ("+ik.parameters_limmin[i]+"-"+ik.parameters_limmax[i]+")",x,y);
  y+=lineheight;
 }
 return(PAGE_EXISTS);
}
}
