/*
 * Scrolls blocks of text, which can be colored, aligned, sized and linked, through the applet
 * area, one block at a time, with optional mouse and scrollbar control. init reads every setting
 * and TEXT parameter into per-block arrays and sums each block's height. run then moves pos by
 * step each frame and pauses once per block, wrapping to the next or previous block when the
 * current one leaves the area. The mouse handlers and the scrollbar change pos, step, up and
 * running, which the animation thread and the event handlers share. update paints each frame off
 * screen through paint.
 */
import java.applet.Applet;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Scrollbar;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.StringTokenizer;

public class ISCUpScroll extends Applet implements Runnable
{
  /**
   * Offscreen buffer size, image and graphics, rebuilt by update whenever the applet size changes.
   */
  private Dimension oss;
  private Image osi;
  private Graphics osg;
  private MediaTracker tracker;

  private boolean scrollbar;
  private Scrollbar sb;
  private int sb_size=10;

  private int width,height;

  private String frame_name;
  private boolean paused=false;
  private long pause;

  // text to display
  private String deli;
  /**
   * Indexed by block, then by line within the block, with up to 20 lines per block; the first null
   * entry ends a block.
   */
  private String [][] text;
  private Color [][] text_color;
  private Color back_color;

  private String [][] align;
  private int [][] font_size;

  /**
   * Sum of the bold Helvetica line heights of each block, used as the scroll extent of that block.
   */
  private int [] total_height;
  private String [][] url;

  private Image back_image;

  private boolean running=true;

  /**
   * pos is the y of the current block's top edge; each line's baseline is pos plus the heights of
   * that line and the ones above it. _step keeps the configured speed, so a drag can flip the sign
   * of step.
   */
  private int pos,step,_step;

  private long delay;
  /**
   * Index of the block now shown.
   */
  private int t;
  private Thread runner;
  private Font f;

  private final boolean register=false;
  private boolean drag=false,up=true;
  private int last_y,down_y;

  /**
   * Index of the line under the mouse in the current block, or -1 for none. clip is the margin
   * inside which text is drawn.
   */
  private int current_line=-1,clip;
  private Color link_color;

  public void init()
  {
    setLayout(null);

    // When the scrollbar is enabled, width later loses sb_size, so text is centered and clipped to
    // the area left of the bar.
    width=size().width;
    height=size().height;

    tracker = new MediaTracker(this);

    frame_name=getParameter("FRAME_NAME");
    if (frame_name==null)
      frame_name="_top";

    try{
      // A missing parameter also lands in the catch, because Integer.valueOf(null) throws
      // NumberFormatException; DELAY, PAUSE and STEP fall back to their defaults the same way.
      clip=Integer.valueOf(getParameter("CLIP_WIDTH")).intValue();
    }catch(NumberFormatException e){
      clip=0;
    }
    sb=new Scrollbar(Scrollbar.VERTICAL,height-clip*2,1,0,height-clip*2);
    sb.reshape(width-sb_size-clip*2,clip,sb_size+clip,height-clip*2);

    if ((getParameter("SCROLLBAR")!=null) &&
        getParameter("SCROLLBAR").equalsIgnoreCase("TRUE"))
        {
          scrollbar=true;
          width-=sb_size;
          this.add(sb);
        }
    else
      scrollbar=false;

    try{
      delay=Long.valueOf(getParameter("DELAY")).longValue();
    }catch(NumberFormatException e){
      delay=100L;
    }
    try{
      pause=Long.valueOf(getParameter("PAUSE")).longValue();
    }catch(NumberFormatException e){
      pause=1000L;
    }
    try{
      _step=step=Integer.valueOf(getParameter("STEP")).intValue();
    }catch(NumberFormatException e){
      _step=step=5;
    }
   
    deli=((getParameter("DELIMITER")==null) ? "|" : getParameter("DELIMITER"));

    if (getParameter("BACK_IMAGE")!=null)
      {
        back_image=getImage(getCodeBase(),getParameter("BACK_IMAGE"));
        tracker.addImage(back_image,0);
        try {
          // Blocks for up to 30 seconds while the background loads. An image that fails to load is
          // dropped below, and paint then fills the background with back_color.
          tracker.waitForAll(30000);
        }
        catch (InterruptedException e) {}
      }
    if ((tracker.statusAll(false)&MediaTracker.ERRORED)!=0)
      back_image=null;

    if (getColorParameter("BACK_COLOR")==null)
      back_color=Color.white;
    else
      back_color=getColorParameter("BACK_COLOR");
    if (getColorParameter("LINK_COLOR")==null)
      link_color=Color.red;
    else
      link_color=getColorParameter("LINK_COLOR");
    int y=0;
    // Counts blocks by their first lines TEXT00, TEXT10 and so on, stopping at the first gap.
    while (getParameter("TEXT"+y+"0")!=null)
      {
        y++;
      }

    //init text arrays
    text=new String [y][20];
    text_color=new Color[y][20];
    align=new String [y][20];
    font_size=new int[y][20];
    url=new String[y][20];
    String [] temp;
    total_height=new int [y];
    //variables as defaults
    Color txt_color=Color.black;
    String horz_align="CENTER";

    for (int i=0;i<text.length;i++)
      {
        for (int j=0;j<20;j++)
          {
            String data=getParameter("TEXT"+i+j);
            if (data==null) //null or no data
              break;
            // parseParam splits the value on the delimiter. For example "Hello|FF0000|LEFT|14"
            // gives text Hello, color FF0000 (red), alignment LEFT, size 14 and no URL.
            // StringTokenizer skips empty fields, so a field is left blank with a single space.
            temp=parseParam(data,deli);
            text[i][j]=((temp[0]==null) ? "":temp[0]);
            // A blank or unreadable color, or a blank alignment, reuses the last explicit value,
            // which carries across lines and blocks.
            if (temp[1]==null || " ".equals(temp[1]) || getColor(temp[1])==null)
              text_color[i][j]=txt_color;
            else
              {
                text_color[i][j]=getColor(temp[1]);
                txt_color=text_color[i][j]; //defaut back to this color
              }
            if (temp[2]==null || " ".equals(temp[2]))
              align[i][j]=horz_align;
            else
              {
                align[i][j]=temp[2];
                horz_align=align[i][j]; //default back to this
              }
            try{
              // A missing or non-numeric size gives 12.
              font_size[i][j]=Integer.valueOf(temp[3]).intValue();
            }catch(NumberFormatException e){font_size[i][j]=12;}
            url[i][j]=temp[4];
          }
        if (text[i][0]==null) //null data
          break;
      }
    for (int i=0;i<total_height.length;i++) //calculate the height of the text
      {
        for (int z=0;z<text[i].length && text[i][z]!=null;z++)
          {
            f=(new Font("Helvetica",Font.BOLD,font_size[i][z]));
            total_height[i]+=getFontMetrics(f).getHeight();
          }
      }
    f=(new Font("Helvetica",Font.BOLD,font_size[0][0]));
    // Starts the first block one line height below the bottom edge, so it scrolls in from off
    // screen.
    pos=height+getFontMetrics(f).getHeight();
  }

  public void start()
  {
    // The first start creates the animation thread; later starts resume the thread that stop
    // suspended.
    if (runner==null)	{
      runner=new Thread(this);
      runner.start();
    }
    else
      runner.resume();
  }

  public void stop()
  {
    if ((runner!=null) && (runner.isAlive()))
      runner.suspend();
  }

  public void destroy()
  {
    // Setting runner to null also ends the while loop in run.
    if (runner!=null) {
      runner.stop();
      runner=null;
    }
  }

  public void run()
  {
    while(runner!=null) {
      if (running)
        {
          // Going up, the block has left the area once its top is above minus its height; t then
          // wraps from the last block to block 0 and starts again below the bottom edge. The
          // scrollbar range is reset to match the pos range of the new block.
          if ((pos<-total_height[t]) && up)
            {
              t=(t+1==text.length) ? 0 : t+1;
              pos=height+(getFontMetrics(new Font("Helvetica",Font.BOLD,font_size[t][0]))).getHeight();
              sb.setValues(-total_height[t],1,-total_height[t],height+(getFontMetrics(new Font("Helvetica",Font.BOLD,font_size[t][0]))).getHeight());
              paused=false;
            }
          else if ((pos>(height+(getFontMetrics(new Font("Helvetica",Font.BOLD,font_size[t][0]))).getHeight())) && !up)
            {
              t=(t==0) ? text.length-1 : t-1;
              pos=-total_height[t];
              sb.setValues(-total_height[t],1,-total_height[t],height+(getFontMetrics(new Font("Helvetica",Font.BOLD,font_size[t][0]))).getHeight());
              paused=false;
            }
          // Sleeps whatever is left of delay ms after repaint, never a negative time.
          long lastTime=System.currentTimeMillis()+delay;
          repaint();
          try { 
            Thread.sleep(Math.max(0,lastTime-System.currentTimeMillis())); 
          } 
          catch (InterruptedException e) { }

          // Pause once per block when its top reaches the clip margin. paused stops the pause from
          // repeating every frame until the block changes or a drag clears it.
          if (!paused && up && pos<=clip)
            {
              paused=true;
              try { 
                Thread.sleep(pause);
              } 
              catch (InterruptedException e) {}
            }
          else if (!paused && !up && pos>=height-total_height[t]-clip) //only on static screens
            {
              paused=true;
              try { 
                Thread.sleep(pause);
              } 
              catch (InterruptedException e) {}
            }
          pos-=step;
        }
      else
        {
          try {
            Thread.sleep(100);
          }
          catch(InterruptedException e){}
        }
    }
  }

  public void paint(Graphics g)
  {
    //background image
    if (back_image!=null && back_image.getHeight(this)>0)
      {
        // Tiles the image across the area, starting at the top left.
        for (int y=0;y<height;y+=back_image.getHeight(this))
          for (int x=0;x<width;x+=back_image.getWidth(this))
            g.drawImage(back_image,x,y,this);
      }
    else
      {
        g.setColor(back_color);
        g.fillRect(0,0,width,height);
      }

    //add->unregister
    if (!register)
      {
        g.setFont(new Font("Helvetica",Font.PLAIN,12));
        g.setColor(Color.blue);
        g.fillRect(0,5,130,20);
        g.setColor(Color.yellow);
        g.drawString("Unregistered Version",5,20);
      }

    // Set after the background, so text stays inside the clip margin.
    g.clipRect(clip,clip,width-clip*2,height-clip*2); //clip 

    FontMetrics fm;
    double y=0;
    double x=0;

    for (int z=0;z<text[t].length && text[t][z]!=null;z++) //stop when we have no data to display
      {
        f=(new Font("Helvetica",Font.BOLD,font_size[t][z]));
        fm=g.getFontMetrics(f);
        g.setFont(f);

        // Any alignment other than LEFT or RIGHT centers the line.
        if (align[t][z].equalsIgnoreCase("LEFT"))
          x=2+clip;
        else if (align[t][z].equalsIgnoreCase("RIGHT"))
          x=width-fm.stringWidth(text[t][z])-2-clip;
        else//center
          x=(width-fm.stringWidth(text[t][z]))/2.0;

        y+=fm.getHeight();

        //under line link if link
        if (z==current_line)
          g.setColor(link_color);
        g.setColor(text_color[t][z]);
        // Lines whose URL starts with http are underlined at the baseline, in link_color when the
        // mouse is over them.
        if ((url[t][z]!=null) && (url[t][z].startsWith("http")))
        {
          if (z==current_line)
            g.setColor(link_color);
          g.drawLine((int)x,(int)(pos+y),(int)(x+fm.stringWidth(text[t][z])),(int)(pos+y));
        }
        g.drawString(text[t][z],(int)x,pos+(int)y);
      }
    // Keeps the scrollbar thumb in step with the animation.
    if (scrollbar)
      sb.setValue(pos);
  }

  public boolean handleEvent(Event evt)
  {
    if (evt.target instanceof Scrollbar)
      {
        // Line steps move by 10 pixels and page steps by 50, measured from the scrollbar's current
        // value.
        if (evt.id==Event.SCROLL_LINE_UP)
          pos=sb.getValue()-10;
        else if (evt.id==Event.SCROLL_LINE_DOWN)
          pos=sb.getValue()+10;
        else if (evt.id==Event.SCROLL_PAGE_UP)
          pos=sb.getValue()-50;
        else if (evt.id==Event.SCROLL_PAGE_DOWN)
          pos=sb.getValue()+50;
        else if (evt.id==Event.SCROLL_ABSOLUTE)
          pos=sb.getValue();
        repaint();
        return true;
      }
    else
      return super.handleEvent(evt);
  }

  /**
   * Scrolling stops while the mouse is inside and resumes on exit.
   */
  public boolean mouseEnter(Event evt, int mx, int my)
  {
    running=false;
    return true;
  }

  public boolean mouseDown(Event evt, int x, int y)
  {
    // down_y is where the drag began and sets its direction; last_y tracks the previous point and
    // sets each move's delta.
    last_y=down_y=y;
    return true;
  }

  public boolean mouseExit(Event evt, int x, int y)
  {
    running=true;
    current_line=-1;
    return true;
  }

  public boolean mouseUp(Event evt, int x, int y)
  {
    if (!drag && current_line>=0)
      {
        try
        {
          // A click opens the hovered line's URL in frame_name, unless the press became a drag.
          getAppletContext().showDocument(new URL(url[t][current_line]),frame_name);
        }
        catch (MalformedURLException e){}
      }
    drag=false;
    return true;
  }

  public boolean mouseMove(Event evt, int mx, int my)
  {
    if (my<pos || my>=pos+total_height[t]) //off text
      {
        current_line=-1;
        showStatus("");
        repaint();
        return true;
      }
    int temp=my-pos;
    for (int z=0;z<text[t].length;z++)
      {
        temp-=(getFontMetrics(new Font("Helvetica",Font.BOLD,font_size[t][z]))).getHeight();
        if (temp<0)
          {
            current_line=z;
            break;
          }
      }
    showStatus(url[t][current_line]);
    repaint();
    return true;
  }

  public boolean mouseDrag(Event evt, int x, int y)
  {
    drag=true;
    // The text follows the pointer by the distance moved since the last event.
    pos-=last_y-y;
    last_y=y;
    repaint();
    // The drag direction sets the later auto-scroll direction and allows a new pause.
    if (y<down_y) //dragged up
      {
        step=_step;
        up=true;
        paused=false;
      }
    else //drag down
      {
        step=-_step;
        up=false;
        paused=false;
      }
    // Dragging past the left, right or top edge gives control back to the animation.
    if (x<=0 || x>=width || y<=0)
      running=true;

    // Dragging past the bottom restarts the block from its entry position for the current
    // direction.
    if (y>=height && up)
      {
        pos=height+(getFontMetrics(new Font("Helvetica",Font.BOLD,font_size[t][0]))).getHeight();
        running=true;
      }
    else if (y>=height && !up)
      {
        pos=-total_height[t];
        running=true;
      }
    if (paused && pos>(getFontMetrics(new Font("Helvetica",Font.BOLD,font_size[t][0]))).getHeight() && up)
      paused=false;
    return true;
  }

  public String getAppletInfo()
  {
    String str="";
      str+="Title: ISCUpScroll\r\n";
      str+="Author: Alex Doe\r\n";
      str+="E-mail: alex.doe@scroller.example\r\n";
      str+="Web Site: http://www.scroller.example/\r\n";
      str+="Copyright Alex Doe 1998";
    return str;
  }

  protected Color getColor(String str)
  {
    int color;

    try{
      // Reads a hex RGB value such as FF0000 and returns null for anything unparsable.
      color=Integer.parseInt(str,16);
    }
    catch (NumberFormatException e)
    {
      return null;
    }
    return new Color(color);
  }

  protected Color getColorParameter(String str)
  {
    String color_string=getParameter(str);
    int color;

    try{
      // Same as getColor, but it reads the named parameter first; a missing parameter also gives
      // null, which init replaces with a default.
      color=Integer.parseInt(color_string,16);
    }
    catch (NumberFormatException e)
    {
      return null;
    }
    return new Color(color);
  }

  protected String[] parseParam(String str,String delimiter)
  {
    int count=0;
    String[] temp;

    if (str==null)
      return null;

    // Always returns five slots; fields that are not present stay null.
    temp=new String [5];
    StringTokenizer tok=new StringTokenizer(str,delimiter);
    while (tok.hasMoreTokens() && count<5)
      temp[count++]=tok.nextToken();
    return temp;
  }

  public final synchronized void update(Graphics g)
  {
    Dimension d=size();
    // Recreates the buffer on first use and after a resize. Drawing off screen and copying the
    // result in one step means the visible surface is never cleared between frames.
    if(osi==null || d.width!=oss.width || d.height!=oss.height)
    {
      osi=createImage(d.width,d.height);
      oss=d;
      osg=osi.getGraphics();
    }
    osg.clearRect(0,0,d.width,d.height);
    paint(osg);
    g.drawImage(osi,0,0,null);
  }
}
