/*
 * Tests the scrolling text applet ISCUpScroll by passing it parameters through TestHost, painting
 * it into an off-screen ARGB image and finding text by pixel colour. Each test calls init with its
 * own pairs on top of fast defaults. Some tests then start the scroll thread, and the after-test
 * method destroys the applet. Positions come from lines and top, and timed checks poll with
 * waitFor or startAndWaitForPause instead of trusting one fixed sleep. Mouse and scrollbar events
 * go straight to the components through dispatchEvent.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Rectangle;
import java.awt.Scrollbar;
import java.awt.event.AdjustmentEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;

/** Runs under a display (xvfb-run): the Applet constructor refuses a headless JVM. */
public class ISCUpScrollTest
{
  /**
   * W and H size both the applet and every off-screen frame. BLACK is the colour the tests expect
   * for text given no readable colour.
   */
  private static final int W=200,H=100,BLACK=0x000000;
  private final TestHost host=new TestHost();
  private final ISCUpScroll applet=new ISCUpScroll();

  /** Sets up the applet as its host does: params, stub and size, then init(). */
  private void init(String... params)
  {
    // The defaults go in first so a test's own pairs replace them: small DELAY and STEP values
    // keep scrolling quick, and a large PAUSE holds a block still long enough to measure.
    host.params.put("DELAY","10");
    host.params.put("STEP","2");
    host.params.put("PAUSE","60000");
    // The params are name/value pairs, and an odd count throws ArrayIndexOutOfBoundsException on
    // the last name.
    for (int i=0;i<params.length;i+=2)
      host.params.put(params[i],params[i+1]);
    // The stub is set before init because Applet.getParameter reads through the stub.
    applet.setStub(host);
    applet.setSize(W,H);
    applet.init();
  }

  @After
  public void destroy()
  {
    applet.destroy();
  }

  private BufferedImage paint()
  {
    // The fresh image starts fully transparent, so any pixel paint leaves alone can never match an
    // opaque colour.
    BufferedImage img=new BufferedImage(W,H,BufferedImage.TYPE_INT_ARGB);
    applet.paint(img.getGraphics());
    return img;
  }

  /** The painted lines of one colour, top to bottom: the bounds of each run of rows holding it. */
  private static List<Rectangle> lines(BufferedImage img, int rgb)
  {
    List<Rectangle> lines=new ArrayList<Rectangle>();
    Rectangle line=null;
    for (int y=0;y<img.getHeight();y++)
      {
        Rectangle row=null;
        for (int x=0;x<img.getWidth();x++)
          if (img.getRGB(x,y)==(0xFF000000|rgb)) // unpainted pixels are clear
            row=(row==null) ? new Rectangle(x,y,1,1) : row.union(new Rectangle(x,y,1,1));
        // A row holding the colour widens the current line's bounds, and a row without it closes
        // the line. For example, red rows 10-14 and 20-25 give two rectangles with y 10 and y 20.
        if (row==null)
          line=null;
        else if (line==null)
          lines.add(line=row);
        else
          line.add(row);
      }
    return lines;
  }

  private static int top(BufferedImage img, int rgb)
  {
    List<Rectangle> lines=lines(img,rgb);
    // A result of -1 means the colour is not painted anywhere, which several tests assert
    // directly.
    return lines.isEmpty() ? -1 : lines.get(0).y;
  }

  /** Waits until the colour is painted and returns its top row. */
  private int waitFor(int rgb) throws InterruptedException
  {
    // The loop polls up to 1000 times with 10 ms sleeps, about ten seconds plus painting time,
    // before it fails.
    for (int i=0;i<1000;i++)
      {
        int y=top(paint(),rgb);
        if (y>=0)
          return y;
        Thread.sleep(10);
      }
    fail("never painted: "+Integer.toHexString(rgb));
    // fail throws AssertionError, so this return only satisfies Java's definite-return rule.
    return -1;
  }

  /** Starts scrolling and returns the frame once the first block holds still in its pause. */
  private BufferedImage startAndWaitForPause() throws InterruptedException
  {
    applet.start();
    waitFor(BLACK);
    // A pause is two frames taken 100 ms apart with identical pixels. There are at most 100 tries.
    int[] last=paint().getRGB(0,0,W,H,null,0,W);
    for (int i=0;i<100;i++)
      {
        Thread.sleep(100);
        BufferedImage img=paint();
        int[] now=img.getRGB(0,0,W,H,null,0,W);
        if (Arrays.equals(now,last))
          return img;
        last=now;
      }
    fail("the text never paused");
    return null;
  }

  private void mouse(int id, int y)
  {
    // The pointer x is fixed at 20, inside left-aligned text. The click count is 1 and there is no
    // popup trigger.
    applet.dispatchEvent(new MouseEvent(applet,id,0L,0,20,y,1,false));
  }

  @Test
  public void blocksScrollUpIntoViewOneAfterAnother() throws InterruptedException
  {
    // Twenty TEXT0z lines fill the first block and TEXT10 starts a second, green one. Each line
    // has blank colour and alignment and size 8. PAUSE 0 lets the blocks follow without stopping.
    String[] params=new String[44];
    for (int z=0;z<20;z++) // a block may fill all its 20 lines
      {
        params[2*z]="TEXT0"+z;
        params[2*z+1]="Line "+z+"| | |8";
      }
    params[40]="TEXT10";
    params[41]="Next|008000";
    params[42]="PAUSE";
    params[43]="0";
    init(params);
    // Before start, nothing black is in view yet.
    assertEquals(-1,top(paint(),BLACK));
    applet.start();
    int rising=waitFor(BLACK);
    Thread.sleep(100);
    // A smaller top row 100 ms later shows the text rising.
    assertTrue(top(paint(),BLACK)<rising);
    waitFor(0x008000);
  }

  @Test
  public void linesTakeTheirColourAlignmentAndSizeOrTheLastGiven() throws InterruptedException
  {
    // An unreadable colour counts as blank: black before any colour is given.
    init("TEXT00","Ab|ZZZZZZ|LEFT|10","TEXT01","Ab|FF0000| |24","TEXT02","Ab| |RIGHT| | |x");
    BufferedImage img=startAndWaitForPause();
    List<Rectangle> black=lines(img,BLACK),red=lines(img,0xFF0000);
    // Only the first line is black: the third line's blank colour takes red from the second, which
    // gives two red lines.
    assertEquals(1,black.size());
    assertEquals(2,red.size());
    assertTrue(black.get(0).x<10 && red.get(0).x<10);
    // Size 24 against 10 must give a red line more than half again as tall as the black one.
    assertTrue(red.get(0).height>black.get(0).height*3/2);
    // The third line sits in the right half and is shorter than the size-24 line.
    assertTrue(red.get(1).x>W/2 && red.get(1).height<red.get(0).height);
  }

  @Test(timeout=10000) // painting a broken image never ends
  public void backColorFillsTheAreaWhenTheBackImageCannotLoad()
  {
    // The missing image must not keep BACK_COLOR from filling the area, checked as opaque green at
    // the centre pixel.
    init("TEXT00","Text","BACK_COLOR","00FF00","BACK_IMAGE","missing.gif");
    assertEquals(0xFF00FF00,paint().getRGB(W/2,H/2));
  }

  @Test
  public void scrollbarMovesTheText()
  {
    init("TEXT00","Text","SCROLLBAR","TRUE");
    // This cast expects the scrollbar to be the applet's first child component.
    Scrollbar sb=(Scrollbar)applet.getComponent(0);
    assertEquals(-1,top(paint(),BLACK));
    // Without start, one block decrement is enough to bring the text into view.
    sb.dispatchEvent(new AdjustmentEvent(sb,AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED,
                                         AdjustmentEvent.BLOCK_DECREMENT,sb.getValue()));
    int paged=top(paint(),BLACK);
    assertTrue(paged>=0);
    sb.setValue(0); // the thumb dragged to the top
    sb.dispatchEvent(new AdjustmentEvent(sb,AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED,
                                         AdjustmentEvent.TRACK,0,true));
    // After the drag to 0, the text must sit higher than after one page.
    assertTrue(top(paint(),BLACK)<paged);
  }

  @Test
  public void hoverLightsTheLinkUntilThePointerLeavesTheText() throws InterruptedException
  {
    init("TEXT00","Link| |LEFT|12|http://example.com/a","LINK_COLOR","00FF00");
    startAndWaitForPause();
    mouse(MouseEvent.MOUSE_ENTERED,5);
    mouse(MouseEvent.MOUSE_MOVED,5);
    assertEquals("http://example.com/a",host.status);
    assertTrue(top(paint(),0x00FF00)>=0);
    mouse(MouseEvent.MOUSE_MOVED,H-10); // below the text
    // Moving off the text clears the status to an empty string and removes the link colour.
    assertEquals("",host.status);
    assertEquals(-1,top(paint(),0x00FF00));
    mouse(MouseEvent.MOUSE_PRESSED,H-10);
    mouse(MouseEvent.MOUSE_RELEASED,H-10);
    assertEquals(0,host.documents.size());
  }

  @Test
  public void clickOpensTheLinkButNotAfterADrag() throws InterruptedException
  {
    init("TEXT00","Link| |LEFT|12|http://example.com/a");
    startAndWaitForPause();
    mouse(MouseEvent.MOUSE_ENTERED,5);
    mouse(MouseEvent.MOUSE_MOVED,5);
    mouse(MouseEvent.MOUSE_PRESSED,5);
    mouse(MouseEvent.MOUSE_RELEASED,5);
    // The click opens the link with the _top target, as TestHost records it.
    assertEquals(Arrays.asList("http://example.com/a _top"),host.documents);
    mouse(MouseEvent.MOUSE_PRESSED,5);
    // A press that moves 2 pixels before release counts as a drag and opens nothing more.
    mouse(MouseEvent.MOUSE_DRAGGED,7);
    mouse(MouseEvent.MOUSE_RELEASED,7);
    assertEquals(1,host.documents.size());
  }

  @Test
  public void draggingDownMovesTheTextDownAndScrollsItDownward() throws InterruptedException
  {
    // DELAY 100 and PAUSE 0 make the later scroll slow and steady enough to show its direction
    // within 500 ms.
    init("TEXT00","Text","DELAY","100","PAUSE","0");
    // Before start, only dragging moves the text: a 65-pixel drag up brings it in from below.
    mouse(MouseEvent.MOUSE_PRESSED,95);
    mouse(MouseEvent.MOUSE_DRAGGED,30); // up, into view
    mouse(MouseEvent.MOUSE_RELEASED,30);
    int before=top(paint(),BLACK);
    mouse(MouseEvent.MOUSE_PRESSED,30);
    mouse(MouseEvent.MOUSE_DRAGGED,40);
    mouse(MouseEvent.MOUSE_RELEASED,40);
    int dragged=top(paint(),BLACK);
    // The text follows the pointer exactly, here 10 pixels down.
    assertEquals(before+10,dragged);
    applet.start();
    Thread.sleep(500);
    // After start the text keeps moving down, the direction of the last drag.
    assertTrue(top(paint(),BLACK)>dragged);
  }
}
