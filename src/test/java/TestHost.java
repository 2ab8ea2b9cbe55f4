/*
 * Serves the applet under test as both its AppletStub and its AppletContext, since
 * getAppletContext returns this same object. getParameter reads the params map a test fills, and
 * showStatus and showDocument write into status and documents for the test to assert. Code and
 * document base both point at the target directory, so relative names like an image file resolve
 * there. Audio, other applets and streams give null or empty results.
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A stand-in for the applet host (a browser or javaws) in the tests: it hands in the params and
 * records the status and the documents shown.
 */
public class TestHost implements AppletStub, AppletContext
{
  /**
   * Names are looked up exactly as stored, and an absent name gives null.
   */
  final Map<String,String> params=new HashMap<String,String>();
  final List<String> documents=new ArrayList<String>();
  /**
   * It stays null until the applet first shows a status.
   */
  String status;

  public boolean isActive() { return true; }
  public URL getDocumentBase() { return getCodeBase(); }
  public URL getCodeBase()
  {
    // When target exists as a directory, toURI adds a trailing slash, so relative URLs resolve
    // inside it.
    try { return new File("target").toURI().toURL(); }
    catch (MalformedURLException e) { throw new IllegalStateException(e); }
  }
  public String getParameter(String name) { return params.get(name); }
  public AppletContext getAppletContext() { return this; }
  public void appletResize(int width, int height) {}

  public AudioClip getAudioClip(URL url) { return null; }
  public Image getImage(URL url) { return Toolkit.getDefaultToolkit().getImage(url); }
  public Applet getApplet(String name) { return null; }
  public Enumeration<Applet> getApplets() { return Collections.emptyEnumeration(); }
  /**
   * The one-argument form records the _self target, which keeps it apart from an explicit target.
   */
  public void showDocument(URL url) { showDocument(url,"_self"); }
  /**
   * The URL and target are joined by one space, the form the click test compares.
   */
  public void showDocument(URL url, String target) { documents.add(url+" "+target); }
  public void showStatus(String status) { this.status=status; }
  public void setStream(String key, InputStream stream) {}
  public InputStream getStream(String key) { return null; }
  public Iterator<String> getStreamKeys() { return Collections.emptyIterator(); }
}
