/*
 * Talks to an EM device through an IP dongle and, separately, to a remote access server, all over
 * plain TCP sockets. connectToDongle opens one socket for sending and one for receiving, starts
 * this thread once as the reader and asks the dongle for its info with "Rinfo". run then polls the
 * receive socket, gathers a complete "info" reply in inbuffer, and parseInfotext decodes it into
 * the device name, version and parameter tables, copying them into the Fra object and enabling its
 * editing controls. connect performs a line-based handshake on two fixed server ports, learns a
 * data port pair from the server and reads one line from it.
 */
import java.awt.Color;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;

/**
 * Communication class, to manage interaction between EM and "IP dongle"
 */
class IPCom extends Thread
{

    /**
     * Window object that receives debug text through dt and the parsed device data; each parse
     * writes into its fields and widgets.
     */
    Fra fra;

    InetAddress address;
    /**
     * Reused for both the dongle ports and the server control ports, whichever connect method ran
     * last.
     */
    InetSocketAddress maindataOutAddr, maindataInAddr;
    BufferedWriter maindatawriter;
    BufferedWriter dongledatawriter, dongledatawriter2;
    BufferedReader maindatareader;
    BufferedReader dongledatareader;
    Socket mainoutsock, dongleoutsock;
    Socket maininsock, dongleinsock;
    InetSocketAddress dataOutAddr, dataInAddr;
    BufferedWriter datawriter, datawriter2;
    BufferedReader datareader;
    Socket outsock, insock;
    /**
     * Holds the last line read from the server, both during the handshake and from the data
     * connection.
     */
    String buf = "";
    /**
     * Set true once both dongle sockets have connected, and false again in disconnectDongle.
     */
    public boolean socketIsConnected;
    boolean connect = true;
    boolean isConnected = false;

    boolean update = true;
    String servAdd = "";
    String startTime = "";
    /**
     * Server control ports: commands are written to 8492 and replies are read from 8493.
     */
    final int maindataoutPort = 8492;
    final int maindatainPort = 8493;
    /**
     * Dongle ports: commands are written to 43251 and the dongle's replies are read from 43252.
     */
    final int dongleDefaultoutPort = 43251;
    final int dongleDefaultinPort = 43252;

    int counter = 0;
    /**
     * Learned from the server during connect; the input port is always the output port plus one.
     */
    int dataoutPort = 0;
    int datainPort = 0;
    String newSetVersion;
    String[] errorMessages = new String[2];
    String[] hexInfo = new String[400];

    /**
     * Holds the latest dongle reply. parseInfotext reads fixed offsets from it rather than from
     * its string argument, and a reply longer than 200 chars can't be held whole.
     */
    char[] inbuffer = new char[200];
    /**
     * Set by the caller's thread and polled by run; while it is false the reader loop only sleeps.
     */
    boolean ipdongleConnected = false;
    /**
     * Keeps start from being called twice, since a Thread can be started only once; a reconnect
     * reuses the reader that is already running.
     */
    boolean started = false;
    int dongleversion = 0;
    int ctrlmode = 0;
    int spare = 0;
    String emname = "";
    int emversion;
    String emnameversion = "";
    int numberofparameters = 0;
    int numberofMonitors = 0;
    /**
     * Indexed by parameter number; parseInfotext fills only the first numberofparameters entries,
     * which is at most 29 because of the 200-char buffer.
     */
    int[] parameters = new int[100];
    int[] parameters_limmin = new int[100];
    int[] parameters_limmax = new int[100];

    /*
     * Constructor
     */
    public IPCom(Fra f)
    {
        fra=f;
    }

    /**
     * Connect to IP dongle.
     * 
     * @param addr ip address of IP dongle
     * @return 1 if error, 0 if success
     */
    public int connectToDongle(String addr)
    {
        fra.dt("Connecting..");

        try
        {
            // A name that can't be resolved ends the attempt before any socket is made.
            address = InetAddress.getByName(addr);
        } catch (UnknownHostException e)
        {
            System.out.println("Address failure");
            connect = false;
            return 1;
        }
        maindataOutAddr = new InetSocketAddress(address, dongleDefaultoutPort);
        maindataInAddr = new InetSocketAddress(address, dongleDefaultinPort);
        try
        {
            dongleoutsock = new Socket();
            try
            {
                // Each socket gets 10 seconds to connect, and a timeout on either one returns 1.
                dongleoutsock.connect(maindataOutAddr, 10000);
            } catch (SocketTimeoutException el)
            {
                System.out.println("Timeout ");
                connect = false;
                return 1;
            }

            try
            {
                sleep(500); // Short pause
            } catch (InterruptedException ec)
            {
            }
            dongleinsock = new Socket();
            try
            {
                dongleinsock.connect(maindataInAddr, 10000);
            } catch (SocketTimeoutException e2)
            {
                System.out.println("Timeout 11 ");
                connect = false;
                return 1;
            }

        } catch (IOException e)
        {
            System.out.println("Socket Can't connect: " + e.toString());
            connect = false;
            return 1;
        }
        fra.dt("Socket connected");
        socketIsConnected = true;

        try
        {
            sleep(500); // Short pause
        } catch (InterruptedException ec)
        {
        }
        try
        {
            // The writer uses the platform default charset; only the reader is fixed to
            // ISO-8859-1.
            dongledatawriter = new BufferedWriter(new OutputStreamWriter(dongleoutsock.getOutputStream()));
            // The dongle sends bytes: each is read as the char of the same value.
            dongledatareader = new BufferedReader(new InputStreamReader(dongleinsock.getInputStream(), StandardCharsets.ISO_8859_1));
        } catch (IOException e)
        {
            // A failure here is only printed; the method still marks the dongle connected and goes
            // on.
            System.out.println("Sock exception: " + e.toString());
        }

        
        // From here the reader thread starts polling dongledatareader.
        ipdongleConnected = true;

        if (!started)
        {
            start(); // Start input reader thread

            started = true;
        }

        // The request goes out with no line terminator. The reply is handled asynchronously by
        // run, so this returns 0 before any info has arrived.
        sendText("Rinfo");

        return 0;
    }


    /**
     * Disconnect socket
     */
    public void disconnectDongle()
    {
        try
        {
            // The output side is closed first, then the input side after a 500 ms pause. An
            // IOException from any close skips the remaining closes, but the flags below are still
            // cleared.
            dongledatawriter.close();
            dongleoutsock.close();
            try
            {
                sleep(500); // Short pause
              } catch (InterruptedException ec)
              {
              }
            dongledatareader.close();
            dongleinsock.close();
            
        } catch (IOException e)
        {
            System.out.println("Socket Can't disconnect: " + e.toString());
        }

        // Clearing this stops the reader thread from reading, but the thread itself keeps running
        // and sleeping.
        ipdongleConnected = false;
        fra.dt("Socket disconnected");
        socketIsConnected = false;

    }

    
    /**
     * Send string to IP dongle
     * @param s 
     */
    public void sendText(String s)
    {

        try
        {
            // Writes s exactly as given, with no terminator added, and flushes so it leaves at
            // once; errors are only printed.
            dongledatawriter.write(s);
            dongledatawriter.flush();
        } catch (IOException e)
        {
            System.out.println("Socket sending error: " + e.toString());
        }

    }

    /**
     * Stream reader thread
     */
    public void run()
    {
        // Polls every 100 ms for as long as the program runs; nothing leaves this loop.
        while (true)

        {

            try
            {
                sleep(100);
            } catch (InterruptedException ec)
            {
            }

            if (ipdongleConnected)
            {
                try
                {

                    // ready keeps the first read from blocking when nothing has arrived; the
                    // follow-up reads below can block.
                    if (dongledatareader.ready())
                    {
                        // One read takes at most 200 chars. Only a chunk that begins with "info"
                        // is parsed, once its 22 header chars and its tables have all come in.
                        int i = dongledatareader.read(inbuffer, 0, inbuffer.length);
                        // Reading continues while the data so far could still be the start of
                        // "info" and either the 22-char header isn't complete, or the length it
                        // announces (22 plus 6 chars per parameter, count at index 20) fits in the
                        // buffer and hasn't been reached. Example: a count of 5 needs 22 + 30 = 52
                        // chars, so after a first read of 30 the loop reads again until i reaches
                        // 52. A count of 30 needs 202, which doesn't fit, so reading stops with
                        // whatever has arrived.
                        while (i > 0 && "info".startsWith(new String(inbuffer, 0, Math.min(i, 4)))
                            && (i < 22 || (22 + 6 * inbuffer[20] <= inbuffer.length && i < 22 + 6 * inbuffer[20])))
                        {
                            int n = dongledatareader.read(inbuffer, i, inbuffer.length - i);
                            // End of stream stops the gathering; what is already in the buffer is
                            // still logged and, if it starts with "info", parsed.
                            if (n == -1) break;
                            i += n;
                        }

                        fra.dt("Read num: "+i);


                        String s1 = new String(inbuffer, 0, i);
                        fra.dt("DI: "+s1);

                        // Any other reply is only logged.
                        if (s1.startsWith("info"))
                        {
                            parseInfotext(s1);
                        }
                        
                    }
                } catch (IOException e)
                {
                    System.out.println("Sock read error");
                }

            }

        }
    }


    /**
     * Bytes to int (16b)
     * 
     * @param a MSB byte
     * @param b LSB byte
     * @return int
     */
    int bytepairTo16(char a, char b)
    {
        // With ISO-8859-1 input each char is 0–255, so the result is an unsigned 16-bit value from
        // 0 to 65535; for example, chars 1 and 44 give 256 + 44 = 300.
        return (a << 8) | b;
    }

    /**
     * Parsing info from com buffer.
     * 
     * @param s info text (not chars!)
     */
    void parseInfotext(String s)
    {
        int l;

        fra.dt("Parse info");

        // Layout of inbuffer: chars 0–3 are "info", 4 is the dongle version, 5 the control mode, 6
        // spare, 7–17 the name, 19 the EM version, 20 the parameter count and 21 the monitor
        // count. From 22 come three tables of big-endian char pairs. Char 18 is not read, and
        // neither is the string argument.
        dongleversion = inbuffer[4];
        ctrlmode = inbuffer[5];
        spare = inbuffer[6];
        fra.dt("Dongleversion: "+dongleversion+"\nControl mode: "+ctrlmode+"\nSpare: "+spare);
        
        String emnamefromparser = new String(inbuffer, 7, 11); // Fetching emname
        
        // Cut the name at the first NUL char
        l=0;
        // Counts chars up to the first NUL, so an 11-char name with no NUL is kept whole and a
        // leading NUL gives an empty name.
        for (int q=0;q<11;q++)
        {
         if (emnamefromparser.charAt(q)!=0)
         {
          l=l+1;   
         }
         else break;  
        }
        fra.dt("l: "+l);
        emname=emnamefromparser.substring(0,l);
        fra.e_name=emname;
        fra.dt("Name: "+emname);
        
        // Get EM-version:
        emversion = inbuffer[19];
        
        // Versions below 10 show only the name and leave fra.e_productver unchanged.
        if (emversion>=10)
        {
         // Making version string (e.g. 123 -> 12.3, 45 -> 4.5)
         String emversionstring = ""+emversion;
         String finalemversionstring="";
         // emversion is a char value of at most 255, so three digits is the longest case.
         if (emversion>=100)
         {
          finalemversionstring = finalemversionstring+emversionstring.charAt(0)+""+emversionstring.charAt(1)+"."+emversionstring.charAt(2);    
         }
         else if (emversion>=10)
         {
          finalemversionstring = finalemversionstring+emversionstring.charAt(0)+"."+emversionstring.charAt(1);       
         }
         fra.l_productname.setText(fra.e_name+"  v"+finalemversionstring);
         fra.e_productver=finalemversionstring;
        }
        else fra.l_productname.setText(fra.e_name);
        
        fra.dt("EM-Version: "+emversion);
        
        // Parameters
        
        numberofparameters = inbuffer[20];
        fra.dt("Number of parameters: "+numberofparameters);
        // Rejects a count whose tables wouldn't fit: 22 + 6 × n must not exceed 200, so n can be
        // at most 29. A header that fails this drops all parameters but still updates the name and
        // version.
        if (numberofparameters > parameters.length || 22 + 6 * numberofparameters > inbuffer.length)
        {
         numberofparameters=0;   
        }
        
        
        // Number of monitors
        numberofMonitors = inbuffer[21];
        // The monitor count is stored and logged but not used to locate any data.
        fra.dt("Number of monitors: "+numberofMonitors);
        
        // q walks the three tables in order. With n parameters the min limits start at 22, the max
        // limits at 22 + 2n and the values at 22 + 4n; for example, n = 3 puts the values at
        // 34–39.
        int q=22;
        
        // Parse parameter min limit values
        for (int i = 0; i < numberofparameters; i++)
        {
            char A = inbuffer[q++];
            char B = inbuffer[q++];
            parameters_limmin[i] = bytepairTo16(A,B);
            fra.parameters_limmin[i]=parameters_limmin[i];
            fra.dt("Lim min: "+parameters_limmin[i]);
        }
        
        // Parse parameter max limit values
        for (int i = 0; i < numberofparameters; i++)
        {
            char A = inbuffer[q++];
            char B = inbuffer[q++];
            parameters_limmax[i] = bytepairTo16(A,B);
            fra.parameters_limmax[i]=parameters_limmax[i];
            fra.dt("Lim max: "+parameters_limmax[i]+" A "+(int)A+" B "+(int)B);
        }
        
        // Parse parameter values
        for (int i = 0; i < numberofparameters; i++)
        {
            char A = inbuffer[q++];
            char B = inbuffer[q++];
            parameters[i] = bytepairTo16(A,B);
            fra.parameters[i]=parameters[i];
            fra.dt("Parameter value: "+parameters[i]);
            
        }    
        
        // The window is then set up for editing: title, parameter list, value colour, and the
        // save, edit and large view controls.
        fra.parview.setTitle(fra.e_name);
        fra.numberofparameters=numberofparameters;
        fra.setParamListLan();
        fra.t_value.setForeground(Color.black);
        fra.b_save.setEnabled(true);
        fra.enableParamEdit(true);

       
        fra.b_largeview.setEnabled(true);
        
        // An already opened parameter view is the only one refreshed, and it is set to non-edit
        // mode.
        if (fra.parviewopened)
        {
           // Clear error text
            
            fra.parview.l_errortext.setText("");
            
	    
	    // Show some texts
            fra.parview.showpartexts(fra.e_name,fra.e_productver);
            fra.parview.setEdit(false);
        }
    }
    
    
    
    /**
     * Connect to the remote access server, negotiate the data port
     * and open the data sockets.
     * 
     * @param addr ip address
     * @return 1 if error, 0 if success
     */
    public int connect(String addr)
    {

        try
        {
            address = InetAddress.getByName(addr);
        } catch (UnknownHostException e)
        {
            connect = false;
            return 1;
        }
        // Server control ports, unlike the dongle ports; maindataOutAddr and maindataInAddr are
        // overwritten.
        maindataOutAddr = new InetSocketAddress(address, maindataoutPort);
        maindataInAddr = new InetSocketAddress(address, maindatainPort);

        try
        {

            mainoutsock = new Socket();
            try
            {
                mainoutsock.connect(maindataOutAddr, 10000);
            } catch (SocketTimeoutException el)
            {
                System.out.println("Timeout 12");
                connect = false;
                return 1;
            }

            maininsock = new Socket();
            try
            {
                maininsock.connect(maindataInAddr, 10000);
            } catch (SocketTimeoutException e2)
            {
                System.out.println("Timeout ");
                connect = false;
                return 1;
            }
        } catch (IOException e)
        {
            connect = false;
            return 1;
        }

        try
        {
            maindatawriter = new BufferedWriter(new OutputStreamWriter(mainoutsock.getOutputStream()));
            // Handshake order: send %newCon, expect %ack, send %ra1.0, expect %ack, send %0, read
            // the data port number, then reply %ack. Any other reply, including end of stream
            // (null), throws and goes to the catch.
            maindatawriter.write("%newCon\n");

            maindatawriter.flush();

            maindatareader = new BufferedReader(new InputStreamReader(maininsock.getInputStream()));
            buf = maindatareader.readLine();

            if (!("%ack".equals(buf)))
            {
                throw new IOException("Handshake refused: " + buf);
            }

            maindatawriter.write("%ra1.0\n");

            maindatawriter.flush();

            buf = maindatareader.readLine();

            if (!("%ack".equals(buf)))
            {
                throw new IOException("Handshake refused: " + buf);
            }

            maindatawriter.write("%0\n");

            maindatawriter.flush();

            buf = maindatareader.readLine();

            // The server's reply is the data output port; for example, 5000 gives output 5000 and
            // input 5001. A non-numeric or null line throws NumberFormatException, which is caught
            // below.
            dataoutPort = Integer.parseInt(buf);
            datainPort = dataoutPort + 1;

            fra.dt("RA-client: newport: " + dataoutPort);

            maindatawriter.write("%ack\n");

            maindatawriter.flush();

            // The control sockets are closed once the port is known, and further traffic uses the
            // data sockets.
            maindatareader.close();
            maindatawriter.close();
            maininsock.close();
            mainoutsock.close();
        } catch (IOException | NumberFormatException e)
        {
            // A refused, broken or unreadable handshake closes its sockets.
            try
            {
                maininsock.close();
                mainoutsock.close();
            } catch (IOException e2)
            {
            }
            return 1;
        }

        dataOutAddr = new InetSocketAddress(address, dataoutPort);
        dataInAddr = new InetSocketAddress(address, datainPort);

        try
        {
            outsock = new Socket();
            try
            {
                outsock.connect(dataOutAddr, 10000);
            } catch (SocketTimeoutException e1)
            {
                System.out.println("Timeout ");
                connect = false;
                return 1;
            }
            insock = new Socket();
            try
            {
                insock.connect(dataInAddr, 10000);
            } catch (SocketTimeoutException e2)
            {
                System.out.println("Timeout ");
                connect = false;
                return 1;
            }


            // These streams use the platform default charset, unlike the dongle reader.
            datawriter = new BufferedWriter(new OutputStreamWriter(outsock.getOutputStream()));
            datareader = new BufferedReader(new InputStreamReader(insock.getInputStream()));
        } catch (IOException e)
        {
            connect = false;
            return 1;
        }

        isConnected = true;

        fra.dt("RA-client: --yhdistetty-- ");

        // connect doesn't return until manageConnection has read a line, so the calling thread
        // waits for the server's first data line.
        manageConnection();
        fra.dt("RA-client: end");
        return 0;
    }

    /**
     * Read one line from the data connection.
     */
    public void manageConnection()
    {
        try
        {
            // Blocks until a full line or end of stream arrives; at end of stream buf becomes null
            // and is logged that way. On an IOException buf keeps its previous value, the last
            // handshake line.
            buf = datareader.readLine();
        } catch (IOException e)
        {
            System.out.println("RA-client: exception, read ");
        }
        fra.dt("RA-client: " + buf);
    }
    
}
