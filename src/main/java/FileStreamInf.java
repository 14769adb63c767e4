/*
 * Loads and saves the files the frame held in ik works with, pushing results straight into its
 * fields and widgets. These are a one-line record of the last selected path, line-per-value
 * parameter files, skin files of parameter names with multi-line info text, and two binary program
 * formats that fill the shared byteTable. Most methods report their outcome as an int code rather
 * than throwing, and what each code means differs from method to method. load_last picks the route
 * by path: a name containing ".prg" goes to loadPRGBinary, anything else to checkepgfile, then
 * readHeader, then loadBinary. The reader and writer fields are reused by every text method, so
 * each open replaces the references left by the previous call.
 */
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.zip.Adler32;
import java.util.zip.CheckedInputStream;

class FileStreamInf {

  /**
   * Frame passed to the constructor; loads write their results into its fields and widgets, and
   * saves read them back from there.
   */
  Fra ik;

  /**
   * Shared stream fields; every text load or save assigns fresh objects here instead of using
   * locals.
   */
  private Reader reader = null;
  private Reader reader2 = null;
  private Writer writer = null;
  private BufferedWriter bwriter = null;
  private BufferedReader breader = null;
  private BufferedReader breader2 = null;
  private Reader hreader = null;
  private Writer hwriter = null;
  private BufferedWriter hbwriter = null;
  private BufferedReader hbreader = null;

  /**
   * filever holds the fourth line of a loaded parameter file, while fileverset is the value
   * saveParams writes into that same slot.
   */
  private int filever;
  private int fileverset = 1;
  private int spezbyte;
  private final int chk1 = '0';
  private final int chk2 = 204;
  private final int chk3 = 137;
  private final String versionidentifier = "_v";
  /**
   * Upper bound on the parameter count a skin may declare, and the length each skin entry line is
   * cut to.
   */
  private final int maxparnames = 100;

  /**
   * Text forms of chk1..chk3 ('0' is 48); a parameter file must open with exactly these three
   * lines.
   */
  private final String s_chk1 = "48";
  private final String s_chk2 = "204";
  private final String s_chk3 = "137";

  final String swroot = "c:\\ementoolLite\\";

  final String lastsavedfilename = "c:\\ementoolLite\\last.sav";

  /**
   * Set by loadSkin when the versioned skin file was the one found, so saveSkin writes back under
   * the same naming.
   */
  boolean verskn = false;
  boolean prgloaded = false;

  /**
   * Offset inside the current page and page number while loadBinary fills byteTable.
   */
  int byteindex = 0;
  int pageindex = 0;

  /**
   * Buffer of 256000 bytes, allocated anew by each binary load; bindex counts the bytes actually
   * stored.
   */
  byte byteTable[];

  /**
   * Cycle of skipcountersize entries telling loadBinary how many bytes to discard before each kept
   * byte.
   */
  int skipcounter[];
  int skipcountersize = 50;
  int pagesize = 0;
  int crc = 0;
  int programspeed = 0;
  int bindex = 0;
  int totalpages = 0;

  int nop = 0;

  /**
   * Arrays get 120 slots, above maxparnames (100), so every index below an accepted nop fits.
   */
  final int parnametable = 120;

  String parnames[] = new String[parnametable];
  String parname_infos[] = new String[parnametable];



  /**
   * Text from the length-prefixed header of a binary file, shown in the frame after a load.
   */
  String filedescription;

  /**
   * Full path persisted by save_last; selectedfileshort is the display form cut to its last 71
   * characters.
   */
  String selectedfile = "";
  String selectedfileshort = "";
  String lastSelected = "";
  String lastfilename = "";

  boolean autofind = false;

  BufferedOutputStream tofile = null;
  FileOutputStream fout = null;

  public FileStreamInf(Fra frame) {
    this.ik = frame;

  }

  /**
   * Writes selectedfile as a single line; returns 0 on success, 1 if the file can't be opened, 2
   * if writing or closing fails.
   */
  public int save_last() {
    try {
      writer = new FileWriter(lastsavedfilename);
      bwriter = new BufferedWriter(writer);
    } catch (IOException e) {
      System.out.println("Can't save last");
      return 1;
    }
    try {
      bwriter.write(selectedfile);bwriter.newLine();

      bwriter.close();
      writer.close();
    } catch (IOException e1) {
      return 2;
    }
    return 0;
  }

  /**
   * Reads back the saved path and reloads that file; returns 2 on open failure and 1 on read
   * failure, but 0 as soon as the line was read, even if the reload itself rejected the file.
   */
  public int load_last() {
    try {
      reader = new FileReader(lastsavedfilename);
      breader = new BufferedReader(reader);
    } catch (IOException e) {
      System.out.println("Can't open last");
      return 2;
    }
    try {
      selectedfile = breader.readLine();
      breader.close();
      reader.close();
    } catch (IOException e1) {
      return 1;
    }

    // The test matches ".prg" anywhere in the path, not only as the extension; the control is
    // enabled only when loadPRGBinary returns 0.
    if (selectedfile.indexOf(".prg")!=-1) {
      ik.dt(".prg file found");

      if (loadPRGBinary(selectedfile)==0) {
        ik.eb_ctrl.setEnabled(true);
        ik.et_filename.setText(selectedfile);
        ik.et_filed.setText(filedescription);
      }
    }
    else {
      // checkepgfile returns 1 for a matching signature and readHeader returns 1 once the
      // description is read; only then is the body decoded.
      if (checkepgfile(selectedfile) != 0) {
        if (readHeader(selectedfile) == 1) {
          selectedfileshort = selectedfile;
          // Example: a path of 100 characters keeps characters 29 to 99; one of exactly 71 is kept
          // whole, since substring(0) changes nothing.
          if (selectedfileshort.length() >= 71) {
            selectedfileshort = selectedfile.substring(selectedfile.length() - 71);
          }
          ik.et_filename.setText(selectedfileshort);
          // loadBinary returns nothing, so the control is enabled whatever the decoding met.
          loadBinary(selectedfile);
          ik.eb_ctrl.setEnabled(true);
          ik.et_filename.setText(selectedfileshort);
          ik.et_filed.setText(filedescription);
        }
      }
    }
    return 0;
  }

  //
  // params
  //
  public int loadParams(String lfile) {
    // Reads the layout saveParams writes, one value per line in fixed order; returns 1 on success
    // and 0 on any failure. A missing line surfaces as a NullPointerException and a non-numeric
    // one as a NumberFormatException, both giving 0, but frame fields set before the failure keep
    // their new values.
    ik.dt("FS: "+lfile);
    try {
      reader = new FileReader(lfile);
      breader = new BufferedReader(reader);
    } catch (IOException e) {
      System.out.println("Can't open");
      return 0;
    }
    lastfilename = lfile;
    try {
      // Any mismatch in the first three lines rejects the file before anything on the frame is
      // touched.
      if (!breader.readLine().equals(s_chk1)) {
        breader.close();
        return 0;
      }
      if (!breader.readLine().equals(s_chk2)) {
        breader.close();
        return 0;
      }
      if (!breader.readLine().equals(s_chk3)) {
        breader.close();
        return 0;
      }
      filever = Integer.parseInt(breader.readLine());
      spezbyte = Integer.parseInt(breader.readLine());
      ik.e_protver = Integer.parseInt(breader.readLine());
      ik.e_devicever = Integer.parseInt(breader.readLine());
      // Turns device versions of 10 and above into a dotted product version: 45 becomes "4.5", 123
      // becomes "12.3"; the label text set here is replaced by the product-name line read a few
      // steps later.
      if (ik.e_devicever >= 10) {
        // set productver from devicever
        String devs=""+ik.e_devicever;
        String devs2="";
        // Only the first three digits are used, so 1234 also gives "12.3".
        if (ik.e_devicever >= 100) {
          devs2 = "" + devs.charAt(0)+""+devs.charAt(1)+"."+devs.charAt(2);
        }
        else if (ik.e_devicever >= 10) {
          devs2 = "" + devs.charAt(0)+"."+devs.charAt(1);
        }
      	ik.l_productname.setText(ik.e_name + "  v" + devs2);
      	ik.e_productver = devs2;
      }
      ik.e_letters = Integer.parseInt(breader.readLine());
      ik.e_name = breader.readLine();
      ik.t_filed.setText(breader.readLine());
      ik.l_productname.setText(breader.readLine());
      ik.params8bit = Integer.parseInt(breader.readLine());
      ik.params16bit = Integer.parseInt(breader.readLine());
      // 8-bit entries occupy indexes 0..params8bit-1 and 16-bit entries follow; the file lists
      // 8-bit minima, 8-bit maxima, 16-bit minima, 16-bit maxima, then 8-bit and 16-bit values,
      // e.g. 2 and 1 give nine numeric lines.
      ik.numberofparameters=ik.params8bit+ik.params16bit;
      for (int i = 0; i < ik.params8bit; i++) {
        ik.parameters_limmin[i] = Integer.parseInt(breader.readLine());
      }
      for (int i = 0; i < ik.params8bit; i++) {
        ik.parameters_limmax[i] = Integer.parseInt(breader.readLine());
      }
      for (int i = 0; i < ik.params16bit; i++) {
        ik.parameters_limmin[i+ik.params8bit] = Integer.parseInt(breader.readLine());
      }
      for (int i = 0; i < ik.params16bit; i++) {
        ik.parameters_limmax[i+ik.params8bit] = Integer.parseInt(breader.readLine());
      }
      for (int i = 0; i < ik.params8bit; i++) {
        ik.parameters[i] = Integer.parseInt(breader.readLine());
      }
      for (int i = 0; i < ik.params16bit; i++) {
        ik.parameters[i+ik.params8bit] = Integer.parseInt(breader.readLine());
      }
    } catch (IOException | NullPointerException | NumberFormatException e1) {
      System.out.println("Can't read");
      try {
        breader.close();
      } catch (IOException ex) {
      }
      return 0;
    }
    try {
      breader.close();
      reader.close();
      lastSelected = lfile;
    } catch (IOException ex) {
    }
    // An open parameter view is rebuilt so its tabs and texts match the newly loaded name and
    // version.
    if (ik.parviewopened) {
      ik.parview.setTitle(ik.e_name+" v"+ik.e_productver);
        ik.parview.generatePartabs();
        ik.parview.l_errortext.setText("");
      ik.parview.showpartexts(ik.e_name,ik.e_productver);
    }
    ik.loadedfromfile = true;
    return 1;
  }

  /**
   * Writes the layout loadParams reads; failures are shown through ik.errorText instead of a
   * return code, and success shows the file name in l_filename.
   */
  public void saveParams(String lfile) {
    try {
      writer = new FileWriter(lfile);
      bwriter = new BufferedWriter(writer);
    } catch (IOException e) {
      System.out.println("Can't open 2");
      ik.errorText("File error", "Can't save parameter file");
      return;
    }
    lastfilename = lfile;
    try {
      bwriter.write(s_chk1);
      bwriter.newLine();
      bwriter.write(s_chk2);
      bwriter.newLine();
      bwriter.write(s_chk3);
      bwriter.newLine();
      bwriter.write("" + fileverset);
      bwriter.newLine();
      // The slot loadParams reads into spezbyte is always written as 0.
      bwriter.write("0");bwriter.newLine();
      bwriter.write("" + ik.e_protver);
      bwriter.newLine();
      bwriter.write("" + ik.e_devicever);
      bwriter.newLine();
      bwriter.write("" + ik.e_letters);
      bwriter.newLine();
      bwriter.write("" + ik.e_name);
      bwriter.newLine();
      bwriter.write("" + ik.t_filed.getText());
      bwriter.newLine();
      bwriter.write("" + ik.l_productname.getText());
      bwriter.newLine();
      bwriter.write("" + ik.params8bit);
      bwriter.newLine();
      bwriter.write("" + ik.params16bit);
      bwriter.newLine();
      for (int i = 0; i < ik.params8bit; i++) {
        bwriter.write("" + ik.parameters_limmin[i]);
        bwriter.newLine();
      }
      for (int i = 0; i < ik.params8bit; i++) {
        bwriter.write("" + ik.parameters_limmax[i]);
        bwriter.newLine();
      }
      for (int i = 0; i < ik.params16bit; i++) {
        bwriter.write("" + ik.parameters_limmin[i+ik.params8bit]);
        bwriter.newLine();
      }
      for (int i = 0; i < ik.params16bit; i++) {
        bwriter.write("" + ik.parameters_limmax[i+ik.params8bit]);
        bwriter.newLine();
      }
      for (int i = 0; i < ik.params8bit; i++) {
        bwriter.write("" + ik.parameters[i]);
        bwriter.newLine();
      }
      for (int i = 0; i < ik.params16bit; i++) {
        bwriter.write("" + ik.parameters[i+ik.params8bit]);
        bwriter.newLine();
      }
      bwriter.close();
      writer.close();
    } catch (IOException e1) {
      ik.errorText("File error", "Can't save parameter file");
      try {
        bwriter.close();
      } catch (IOException ex) {
      }
      return;
    }

    ik.l_filename.setText(lastfilename);

  }

  //
  // skins
  //

  public void clearskn()
  {
    // Resets all 120 slots to empty strings, so later += on parname_infos starts from "" rather
    // than from null, which would put "null" into the text.
    for (int i=0;i<parnametable;i++)
    {
      parnames[i]="";
      parname_infos[i]="";
    }
  }


  /**
   * Looks for "<name>_v<version>.skn" first, then "<name>.skn", in the skn folder under swroot;
   * e.g. "X" and "1.2" try "X_v1.2.skn" then "X.skn". Returns 1 if either exists; verskn is
   * cleared only when neither does.
   */
  public int searchSkin(String prodname,String prodver) {
    ik.dt("product name: "+prodname+" ver: "+prodver);
    File f1 = new File(swroot + "skn\\" + prodname + versionidentifier+prodver+".skn");
    if (f1.exists()) {
      return 1;
    }
    f1 = new File(swroot + "skn\\" + prodname + ".skn");
    if (f1.exists()) {
      return 1;
    }
    verskn = false;
    return 0;
  }



  /**
   * Same lookup order as searchSkin, with verskn true only for the versioned file; returns 0 on
   * success and a distinct nonzero code for most checks that fail. If neither file exists skname
   * stays empty and the open failure only prints a message.
   */
  public int loadSkin(String prodname,String prodver) {
    ik.dt("load skin product name: "+prodname+" ver: "+prodver);
    File f1 = null;
    File f2 = null;
    String skname="";
    verskn = false;
    f1 = new File(swroot + "skn\\" + prodname + versionidentifier+prodver+".skn");
    f2 = new File(swroot + "skn\\" + prodname + ".skn");
    if (f1.exists()) {
      skname = swroot + "skn\\" + prodname + versionidentifier+prodver+".skn";
      verskn=true;
    }
    else if (f2.exists()) {
      skname = swroot + "skn\\" + prodname + ".skn";
      verskn=false;
    }
    try {
      reader = new FileReader(skname);
      breader = new BufferedReader(reader);
    } catch (IOException e) {
      System.out.println("Can't open skn");
    }
    try {
        // Layout: fixed identifier line, version, date, description, product name (must equal
        // prodname), version, date, entry count, then the entries.
        String head_en = breader.readLine();if (!head_en.equals("Ementool lite skin")) return 1;  /* Header written */
        String ver     = breader.readLine();  /* Version */
        String date    = breader.readLine();  /* Date */
        String descr   = breader.readLine();  /* Description */
        String header  = breader.readLine();if (!header.equals(prodname)) return 2;  /* Header */
        String ver_dt  = breader.readLine();  /* Version */
        String date_dt = breader.readLine();  /* Date */
        String nopstr  = breader.readLine();
        try {
          nop = Integer.parseInt(nopstr);
        }
        catch (NumberFormatException e1) {return 3;}
        // A count above maxparnames is rejected, so parnames never overflows.
        if (nop>maxparnames) return 4;

        String skin_dt="";
        String skin_info="";
        for (int i=0;i<parnametable;i++) {
          parnames[i]="";
          parname_infos[i]="";
        }
        // Entries look like "<seq>: name" or "<seq>:i<n> name" followed by n info lines; e.g.
        // "3:i2 Gain" stores "Gain" and joins the next two lines with "<br>". The number before
        // the colon is not checked; entries are stored by position.
        for (int i=0;i<nop;i++) {
          skin_dt = breader.readLine();
          // Long lines are truncated rather than rejected.
          if (skin_dt.length()>maxparnames) {
            skin_dt=skin_dt.substring(0,maxparnames);
          }
          if (skin_dt.length()==0) {
            return 5;
          }
          int ende_sequencenumber = skin_dt.indexOf(':');
          if (ende_sequencenumber==-1) {
            return 6;
          }
          if (skin_dt.charAt(ende_sequencenumber+1)=='i') {
            int zeile_int=0;
            int zeile_int2=0;
            try {
              zeile_int=Integer.parseInt(""+skin_dt.charAt(ende_sequencenumber+2));
            }
            catch (NumberFormatException e1) {return 7;}
            // check, if this is a two-digit number
            if (skin_dt.charAt(ende_sequencenumber+3)!=' ') {
              zeile_int*=10;
              try {
                zeile_int2=Integer.parseInt(""+skin_dt.charAt(ende_sequencenumber+3));
                zeile_int+=zeile_int2;
              }
              catch (NumberFormatException e1) {return 8;}
              // Two digits shift the name start by one, e.g. "3:i12 Gain" gives 1*10+2 = 12 info
              // lines and name "Gain".
              parnames[i]=skin_dt.substring(ende_sequencenumber+5);
            }
            else {
              parnames[i]=skin_dt.substring(ende_sequencenumber+4);
            }
            skin_info="";
            // A blank info line adds nothing but still gets its separator, so the lines "a", "",
            // "b" become "a<br><br>b".
            for (int t=0;t<zeile_int;t++) {
              skin_dt = breader.readLine();
              if (skin_dt.length()==0) {
                skin_dt = "";
              }
              else {
                skin_dt = skin_dt.substring(1); // cut off space
                parname_infos[i]+=skin_dt;
              }
              if (t<zeile_int-1) {
                parname_infos[i]+="<br>";
              }
            }
          }
          else if (skin_dt.charAt(ende_sequencenumber+1)==' ') { // should be a space
            parnames[i]=skin_dt.substring(ende_sequencenumber+2);
          }
          else {
            return 9;
          }
        }
    } catch (NullPointerException | StringIndexOutOfBoundsException npe) {
      // A missing line (null) or an entry too short for the charAt lookups ends here, returning 5
      // like an empty entry.
      try {
        breader.close();
        reader.close();
      } catch (IOException ex1) {
        return 10;
      }
      return 5;
    }
    catch (IOException e1) {
      System.out.println("Can't read");
      try {
        breader.close();
        reader.close();
      } catch (IOException ex1) {
        return 11;
      }
      return 5;
    }
    try {
      breader.close();
      reader.close();
    } catch (IOException ex) {
      return 7;
    }
    return 0;
  }


  /**
   * Writes the format loadSkin reads, naming the file by verskn; returns 0 on success, 1 if the
   * file can't be opened, 2 on a write error.
   */
  public int saveSkin(String prodname) {
    final String ident = "Ementool lite skin";
    final String version = "V1";
    int pars = ik.numberofparameters;
    try {
      if (verskn) {
        writer = new FileWriter(swroot + "skn\\" + prodname + versionidentifier+ik.e_productver+".skn");
      }
      else {
        writer = new FileWriter(swroot + "skn\\" + prodname + ".skn");
      }
      bwriter = new BufferedWriter(writer);
    } catch (IOException e) {
      return 1;
    }

    try {
      bwriter.write(ident);
      bwriter.newLine();
      bwriter.write(version);
      bwriter.newLine();
      bwriter.write("" + Fra.getDate());
      bwriter.newLine();
      // Line of asterisks fills the description slot.
      bwriter.write("******************");
      bwriter.newLine();
      bwriter.write("" + prodname);
      bwriter.newLine();
      bwriter.write("" + ik.e_productver);
      bwriter.newLine();
      // loadSkin reads this line and the version line above it as its ignored version and date
      // slots before the count.
      bwriter.write("Number of parameters");
      bwriter.newLine();
      bwriter.write("" + pars);
      bwriter.newLine();
      String parname_info = "";
      String parname_info_part="";
      String parname_info_part1="";
      int i_index=0;
      int i_index2=0;

        // With info text, entry i is written as "<i+1>:i<count> name" plus one space-prefixed line
        // per "<br>" part; e.g. "a<br>b" for "Gain" at i=0 gives "1:i2 Gain", " a", " b". Null or
        // empty info gives "<i+1>: name".
        for (int i = 0; i < pars; i++) {
          if (parname_infos[i]!=null) {
            parname_info="";
            if (parname_infos[i].length()>0) {
              // parse lines...
              i_index = getNumberOfLines(parname_infos[i]);
              parname_info=(i+1)+":i"+i_index+" "+parnames[i];
              parname_info_part=parname_infos[i];
              // count-1 parts are split off at each "<br>"; the remainder becomes the final line
              // after the loop.
              for (int m=1;m<i_index;m++) {
                i_index2=parname_info_part.indexOf("<br>");
                parname_info_part1 = parname_info_part.substring(0,i_index2);
                parname_info_part = parname_info_part.substring(i_index2+4);
                parname_info+="\r\n "+parname_info_part1;
              }
              parname_info+="\r\n "+parname_info_part;
              bwriter.write(parname_info);
              bwriter.newLine();
            }
            else {
              bwriter.write("" + (i + 1) + ": " + parnames[i]);
              bwriter.newLine();
            }
          }
          else {
            bwriter.write("" + (i + 1) + ": " + parnames[i]);
            bwriter.newLine();
          }
        }


      bwriter.close();
      writer.close();
    } catch (IOException e1) {
      return 2;
    }

    return 0;
  }

	/**
	 * Counts the "<br>" markers and adds one, e.g. "a<br>b<br>c" gives 3 and text without a marker
	 * gives 1. Each cut keeps the marker's closing '>', which can't begin another match.
	 */
	int getNumberOfLines(String parname_info) {
		int i=0;
		int i_index=parname_info.indexOf("<br>");
		while (i_index>=0) {
			i++;
			parname_info = parname_info.substring(i_index+3);
			i_index=parname_info.indexOf("<br>");
		}
		return ++i;
	}

  /**
   * Returns 1 only when at least four bytes are available and they equal the fixed four-byte
   * signature; any other case returns 0.
   */
  public int checkepgfile(String fname) {
    FileInputStream file = null;
    BufferedInputStream in2 = null;
    int i1;
    try {
      file=new FileInputStream(fname);
      in2=new BufferedInputStream(file);
    } catch (IOException e) {
      System.out.println("Can't open");
      return 0;
    }
    try {
      if (in2.available() < 4) {
        return 0;
      }
      i1 = in2.read();
      if (i1 != 37) {
        return 0;
      }
      i1 = in2.read();
      if (i1 != 194) {
        return 0;
      }
      i1 = in2.read();
      if (i1 != 72) {
        return 0;
      }
      i1 = in2.read();
      if (i1 != 213) {
        return 0;
      }
    in2.close();
    file.close();
    } catch (IOException e1) {
      System.out.println("Can't read");
      return 0;
    }
    return 1;
  }

  /**
   * Skips four bytes without checking them, reads a one-byte length (0–255) and takes that many
   * bytes, one char each, as filedescription; returns 1 on success and 0 if the file ends early.
   */
  public int readHeader(String fname) {
    FileInputStream file = null;
    BufferedInputStream in2 = null;
    int i1;
    int length;
    filedescription="";
    try {
      file=new FileInputStream(fname);
      in2=new BufferedInputStream(file);
    } catch (IOException e) {
      System.out.println("Can't open");
      return 0;
    }
    try {
      for (int i=0; i < 4; i++) {
        i1 = in2.read();
        if (i1 == -1) {
          return 0;
        }
      }

      length = in2.read();
      if (length==-1) return 0;

      // A length byte of 0 gives an empty description.
      char[] stringar = new char[length];
      for (int i = 0; i < length; i++) {
        i1 = in2.read();
        if (i1 == -1) {
          return 0;
        }
      	stringar[i] = (char)i1;
      }

      filedescription = new String(stringar);

      in2.close();
      file.close();
    } catch (IOException e1) {
      System.out.println("Can't open");
      return 0;
    }
    return 1;
  }



  /**
   * Format: the four-byte signature, a length byte, the description, then raw data copied as is
   * into byteTable. Returns 0 on success, 1 on a signature mismatch, 2 on a read error, 3 on open
   * failure, 4 or 5 on a truncated header; prgloaded is set only on success.
   */
  public int loadPRGBinary(String fname) {
    byteTable=new byte[256000];
    byteindex=0;
    pageindex=0;
    int i=0;
    FileInputStream file = null;
    CheckedInputStream check = null;
    ik.dt("load prg binary " + fname);
    try {
      file = new FileInputStream(fname);
      check = new CheckedInputStream(file, new Adler32());
    } catch (IOException e) {
      System.out.println("prg can't open");
      return 3;
    }
    crc=0;
    bindex=0;
    try{
        // signature 4 bytes (0x12707267)
      if (check.read() != 18) return 1;   //4
      if (check.read() != 112) return 1;  //3
      if (check.read() != 114) return 1;  //2
      if (check.read() != 103) return 1;  //1
      // lenght of header
      int length = check.read();
      if (length==-1) return 4; //reader error
      char[] cbuf = new char[length];
      for (i = 0; i < length; i++) {
        int c = check.read();
        if (c == -1) {
          return 5; //reader error
        }
      	cbuf[i] = (char)c;
      }
      filedescription = new String(cbuf);
        while (true) {
          int c = check.read();
          if (c == -1) {
            break;
          }
          byteTable[bindex]=(byte)c;
          byteindex++;
          bindex++;
        }
        // Exactly 63488 data bytes means 256-byte pages (248 pages); any other size uses 128, e.g.
        // 32768 bytes gives 256 pages. The integer division drops a partial page: 1000 bytes gives
        // 7.
        if (bindex==63488) {
          pagesize=256;
        }
        else {
          pagesize=128;
        }
        totalpages=bindex/pagesize;
        check.close();
        file.close();
    }
    catch (IOException e2) {
      System.out.println("can not load prg");
      return 2;
    }
    prgloaded=true;
    return 0;
  }

  /**
   * Decodes the other binary format: the header is skipped, a page-size byte is read, then filler
   * bytes listed in skipcounter are dropped, each kept byte has a cycling key byte subtracted, and
   * the last four bytes hold a stored checksum. Returns nothing and leaves prgloaded false.
   */
  public void loadBinary(String fname) {
    prgloaded=false;
    byteTable=new byte[256000];
    byteindex=0;
    pageindex=0;
    int i=0;
    FileInputStream file = null;
    CheckedInputStream check = null;
    i++;
    int index=0;
    skipcounter=new int[skipcountersize];
    skipcounter[index]=7;
    skipcounter[index++]=2;
    skipcounter[index++]=4;
    skipcounter[index++]=5;
    skipcounter[index++]=1;
    skipcounter[index++]=9;
    skipcounter[index++]=4;
    skipcounter[index++]=4;
    skipcounter[index++]=7;
    skipcounter[index++]=9;
    skipcounter[index++]=2;
    skipcounter[index++]=3;
    skipcounter[index++]=6;
    skipcounter[index++]=1;
    skipcounter[index++]=8;
    skipcounter[index++]=4;
    skipcounter[index++]=2;
    skipcounter[index++]=7;
    skipcounter[index++]=1;
    skipcounter[index++]=1;
    skipcounter[index++]=3;
    skipcounter[index++]=6;
    skipcounter[index++]=9;
    skipcounter[index++]=7;
    skipcounter[index++]=8;
    skipcounter[index++]=3;
    skipcounter[index++]=8;
    skipcounter[index++]=5;
    skipcounter[index++]=5;
    skipcounter[index++]=7;
    skipcounter[index++]=2;
    skipcounter[index++]=1;
    skipcounter[index++]=6;
    skipcounter[index++]=9;
    skipcounter[index++]=5;
    skipcounter[index++]=3;
    skipcounter[index++]=7;
    skipcounter[index++]=1;
    skipcounter[index++]=5;
    skipcounter[index++]=8;
    skipcounter[index++]=3;
    skipcounter[index++]=3;
    skipcounter[index++]=4;
    skipcounter[index++]=7;
    skipcounter[index++]=2;
    skipcounter[index++]=4;
    skipcounter[index++]=1;
    skipcounter[index++]=6;
    skipcounter[index++]=6;
    skipcounter[index++]=5;
    skipcounter[index++]=7;
    index=0;

    // 0x00d0 is 208, so keyindex runs 0..207 and then wraps.
    int keylength=0x00d0;
    // placeholder key; the real key bytes are filled in here
    byte[] key=new byte[keylength];

    try {
     file = new FileInputStream(fname);
     check = new CheckedInputStream(file, new Adler32());
    } catch (IOException e) {
      System.out.println("can't open");
      return;
    }
    int i2=0;
    // Offsets subtracted from the four trailer bytes before they are assembled.
    int i3=67;
    int i4=109;
    int i5=24;
    int i6=-41;
    crc=0;
    int keyindex=0;
    bindex=0;
    try{
      // The signature and description are read past without checks; load_last validates them first
      // through checkepgfile and readHeader.
      for (i2=0;i2<4;i2++) check.read();
      int length = check.read();
      for (i2=0;i2<length;i2++) check.read();
      pagesize = check.read();
      // A single byte can't hold 256, so 255 stands for it.
      if (pagesize==255) pagesize=256;
      while (true) {
        // Filler is skipped only while more than four bytes remain, which keeps the trailer for
        // the checksum step; skipped bytes still pass through the Adler32 checksum.
        if (check.available()>4) {
          i2=skipcounter[index++];
          // Index wraps after skipcountersize entries, and i counts the completed passes over the
          // table.
          if (index>=skipcountersize) {index=0;i++;}
          for (int il=0;il<i2;il++) {
            int c = check.read();
          }
        }
        // the last four bytes hold the stored checksum, which is read but not compared
        if (check.available()==4) {
          // Taken before the trailer is read, so it covers every byte before those last four.
          long checkandwrite=check.getChecksum().getValue();
          // Each trailer byte is cast to a signed byte, its offset subtracted and the result
          // masked to 8 bits, then assembled big-endian; e.g. a byte of 70 minus offset 67 gives 3
          // in the top byte.
          long stored=((byte)check.read() - i3 & 0xFFL) << 24 | ((byte)check.read() - i4 & 0xFFL) << 16
              | ((byte)check.read() - i5 & 0xFFL) << 8 | (byte)check.read() - i6 & 0xFFL;
          // With 128-byte pages and 255 data bytes this gives 256/128 = 2 pages.
          totalpages=(bindex+1)/pagesize;
          break;
        }
        int c = check.read();
        if (c==-1) break;
        // Page position advances when byteindex reaches pagesize, so pageindex counts filled
        // pages.
        if (byteindex>=pagesize) {
          pageindex++;
          byteindex=0;
        }
        byteTable[bindex]=(byte)c;
          // Byte subtraction wraps modulo 256, e.g. 5 minus 10 stores -5, which reads back as 251
          // unsigned.
          byteTable[bindex]-=key[keyindex];
        if (keyindex<keylength-1) keyindex++;
        else keyindex=0;
        byteindex++;
        bindex++;
      }

      check.close();
      file.close();
    }
    catch (IOException e2) {
      System.out.println("not working");
    }
  }

  /**
   * One step of the reflected CRC-16 with polynomial 0xA001, using only the low 16 bits of crc and
   * the low 8 of data. Example: crc 0 and data 1 shift eight times, each with the low bit set,
   * giving 0xC0C1.
   */
  public int crc16_update(int crc, int data) {
    crc = crc & 0xffff;
    crc = crc ^ (data & 0xff);
    for (int i = 8; i!=0; i--) {
      if ((crc & 1) != 0)
        crc = (crc >> 1) ^ 0xa001;
        else
        crc = (crc >> 1);
    }
    return crc;
  }

}
