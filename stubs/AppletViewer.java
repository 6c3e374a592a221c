/*
 * Remplaçant (stub) de l'hôte des applets (le visualiseur d'applets d'un navigateur), absent
 * de ce Java. Il crée l'applet, lui passe ses paramètres de page, la place dans une Frame,
 * appelle init() puis start(), et termine le programme à la fermeture de la fenêtre.
 *   java -cp target/classes AppletViewer traitement.Traitement image1=images/a.fits ...
 * args[0] : classe de l'applet ; les suivants : paramètres nom=valeur. La page est le
 * répertoire courant, contre lequel se résolvent les adresses relatives.
 */

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.URL;
import java.util.Hashtable;

public class AppletViewer implements AppletStub {

  private Hashtable parametres = new Hashtable();
  private URL base;

  public static void main(String[] args) throws Exception {
    AppletViewer hote = new AppletViewer();
    for (int i=1; i<args.length; i++) {
      int egal = args[i].indexOf('=');
      hote.parametres.put(args[i].substring(0, egal), args[i].substring(egal+1));
    }
    hote.base = new File(System.getProperty("user.dir")).toURI().toURL();
    Applet applet = (Applet)Class.forName(args[0]).getDeclaredConstructor().newInstance();
    applet.setStub(hote);
    Frame cadre = new Frame(args[0]);
    cadre.add(applet);
    cadre.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) { System.exit(0); }
    });
    applet.init();
    cadre.pack();
    cadre.setVisible(true);
    applet.start();
  }

  public boolean isActive() { return true; }
  public URL getDocumentBase() { return base; }
  public URL getCodeBase() { return base; }
  public String getParameter(String nom) { return (String)parametres.get(nom); }
  public AppletContext getAppletContext() { return null; }
  public void appletResize(int largeur, int hauteur) { }

}
