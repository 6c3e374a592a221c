/*
 * Starts the Traitement applet the way a page host would, writes FITS files into a per-test
 * temporary folder, and drives the AWT components as a user would while the test thread waits.
 * lancer queues one event on the event dispatch thread, and attendreFin waits for it and rethrows
 * anything it threw. Because fini and erreur are single shared slots, each lancer must be followed
 * by attendreFin before the next one. Answers to modal dialogs are posted to the system queue
 * instead. Windows are found by polling, and every wait goes through attendreQue, which fails
 * after 10 seconds.
 */
package traitement;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.AWTEvent;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Image;
import java.awt.List;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.PixelGrabber;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.function.BooleanSupplier;
import java.util.function.IntBinaryOperator;

import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.fail;

/* Banc d'essai : démarre l'applet comme son hôte (stubs/AppletViewer), écrit des images FITS
   et agit sur les fenêtres comme un utilisateur, depuis le fil des tests.
 */
public abstract class Banc {

  /**
   * The folder's URL becomes the applet's document base, so the bare file names passed as imageN
   * parameters resolve inside it.
   */
  @Rule public TemporaryFolder dossier = new TemporaryFolder();
  Traitement app;
  /**
   * Written on the event dispatch thread and read by the test thread, hence volatile.
   */
  private volatile boolean fini;
  private volatile Throwable erreur;

  /**
   * Disposes every window on the event thread and waits until that is done, so fenetre and montree
   * in the next test cannot find a leftover window.
   */
  @After public void fermer() throws Exception {
    EventQueue.invokeAndWait(() -> { for (Window w : Window.getWindows()) w.dispose(); });
  }

  /**
   * Tests pick Choice items by their displayed labels, so they work whatever bundle Traitement.rb
   * loads.
   */
  static String rb(String cle) { return Traitement.rb.getString(cle); }

  /**
   * The first index is x (width l) and the second is y (height h). For example, grille(6, 4,
   * 10*i+j+1) gives v[5][3] = 54.
   */
  static int[][] grille(int l, int h, IntBinaryOperator f) {
    int[][] v = new int[l][h];
    for (int i = 0; i < l; i++) for (int j = 0; j < h; j++) v[i][j] = f.applyAsInt(i, j);
    return v;
  }

  /* Ecrit une image FITS de valeurs v[x][y] (cartes ajoutées avant END). */
  File fits(String nom, int bitpix, int[][] v, String... cartes) throws Exception {
    // Every card is padded to 80 characters. After END, the header is padded with spaces to a
    // whole 2880-byte block.
    StringBuilder e = new StringBuilder();
    // NAXIS1 is the width v.length and NAXIS2 is the height v[0].length, so v must have at least
    // one column.
    String[] base = {"SIMPLE  = T", "BITPIX  = " + bitpix, "NAXIS   = 2", "NAXIS1  = " + v.length, "NAXIS2  = " + v[0].length};
    for (String c : base) e.append(String.format("%-80s", c));
    for (String c : cartes) e.append(String.format("%-80s", c));
    e.append(String.format("%-80s", "END"));
    while (e.length() % 2880 != 0) e.append(' ');
    ByteArrayOutputStream o = new ByteArrayOutputStream();
    DataOutputStream d = new DataOutputStream(o);
    d.writeBytes(e.toString());
    // Data goes row by row, with x varying fastest as NAXIS1 requires. DataOutputStream writes
    // big-endian, which is the FITS byte order.
    for (int j = 0; j < v[0].length; j++)
      for (int i = 0; i < v.length; i++) {
        // writeByte keeps only the low 8 bits, so only 0..255 round-trip. Any BITPIX other than 8,
        // 16, 32 or -64 is written as 32-bit float. Both float forms add a fraction: -7 is stored
        // as -6.7.
        if (bitpix == 8) d.writeByte(v[i][j]);
        else if (bitpix == 16) d.writeShort(v[i][j]);
        else if (bitpix == 32) d.writeInt(v[i][j]);
        else if (bitpix == -64) d.writeDouble(v[i][j] + 0.3);
        else d.writeFloat(v[i][j] + 0.3f);
      }
    while (o.size() % 2880 != 0) d.writeByte(0);
    // By this point the data has been padded with zero bytes to a whole block.
    File f = new File(dossier.getRoot(), nom);
    Files.write(f.toPath(), o.toByteArray());
    return f;
  }

  /**
   * 6x4 image with values 1 to 54, for example (1,0) = 11 and (5,3) = 54, plus DATAMIN 5 and
   * DATAMAX 50 cards.
   */
  File a() throws Exception {
    return fits("a.fits", 16, grille(6, 4, (i, j) -> 10 * i + j + 1), "DATAMIN = 5", "DATAMAX = 50");
  }

  /**
   * 6x4 image whose values are only 0, 20 or 40, with no DATAMIN or DATAMAX card.
   */
  File b() throws Exception {
    return fits("b.fits", 16, grille(6, 4, (i, j) -> (i + j) % 3 * 20));
  }

  /* Paramètres imageN relatifs à la page, applet dans une Frame montrée, init(). */
  void demarrer(File... images) throws Exception {
    Hashtable<String, String> parametres = new Hashtable<>();
    // Parameters image1, image2, … carry only the file names, in argument order.
    for (int i = 0; i < images.length; i++) parametres.put("image" + (i + 1), images[i].getName());
    URL page = dossier.getRoot().toURI().toURL();
    app = new Traitement();
    app.setStub(new AppletStub() {
      public boolean isActive() { return true; }
      public URL getDocumentBase() { return page; }
      public URL getCodeBase() { return page; }
      public String getParameter(String nom) { return parametres.get(nom); }
      public AppletContext getAppletContext() { return null; }
      public void appletResize(int largeur, int hauteur) { }
    });
    Frame cadre = new Frame();
    // The applet gets its parent before init(). pack() runs after init() so the frame is sized to
    // the components init() creates.
    cadre.add(app);
    app.init();
    cadre.pack();
    cadre.setVisible(true);
    // Waits until the applet is showing before any event is sent to it.
    attendreQue(app::isShowing);
  }

  /**
   * Walks depth-first in container order, descending into nested containers. The index n used by
   * composant counts in this order, so seuil(0) is the first TextField found.
   */
  static <T> ArrayList<T> composants(Container c, Class<T> k, ArrayList<T> l) {
    for (Component f : c.getComponents()) {
      if (k.isInstance(f)) l.add(k.cast(f));
      if (f instanceof Container) composants((Container) f, k, l);
    }
    return l;
  }

  /**
   * Throws IndexOutOfBoundsException when fewer than n+1 matches exist.
   */
  static <T> T composant(Container c, Class<T> k, int n) { return composants(c, k, new ArrayList<T>()).get(n); }

  List liste() { return composant(app, List.class, 0); }
  TextField seuil(int n) { return composant(app, TextField.class, n); }
  Button bouton(int n) { return composant(app, Button.class, n); }
  ImageCanvas canvas() { return composant(app, ImageCanvas.class, 0); }

  /* Une action de l'utilisateur, traitée sur le fil des événements ; attendreFin() la suit. */
  void lancer(Component c, AWTEvent e) {
    fini = false;
    erreur = null;
    EventQueue.invokeLater(() -> {
      // Catching here moves a failure from the event thread to the test thread, where attendreFin
      // rethrows it.
      try { c.dispatchEvent(e); } catch (Throwable t) { erreur = t; }
      // Set even after a failure, so the wait ends either way.
      fini = true;
    });
  }

  void attendreFin() throws Throwable {
    // If the event opened a modal dialog, dispatchEvent does not return until that dialog closes,
    // so the dialog must be answered before this call.
    attendreQue(() -> fini);
    if (erreur != null) throw erreur;
  }

  void appuyer(Button b) { lancer(b, new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getActionCommand())); }

  void choisir(int n, String article) {
    Choice c = composant(app, Choice.class, n);
    // Selecting first keeps the Choice's state consistent with the event delivered to listeners.
    c.select(article);
    lancer(c, new ItemEvent(c, ItemEvent.ITEM_STATE_CHANGED, article, ItemEvent.SELECTED));
  }

  void afficher(int ligne) throws Throwable {
    liste().select(ligne);
    lancer(liste(), new ItemEvent(liste(), ItemEvent.ITEM_STATE_CHANGED, ligne, ItemEvent.SELECTED));
    attendreFin();
  }

  void souris(Component c, int id, int x, int y) {
    // Only a move carries no pressed button. Press, drag and release all carry button 1 down.
    int boutons = (id == MouseEvent.MOUSE_MOVED) ? 0 : InputEvent.BUTTON1_DOWN_MASK;
    lancer(c, new MouseEvent(c, id, System.currentTimeMillis(), boutons, x, y, 1, false, MouseEvent.BUTTON1));
  }

  /* Appuie puis glisse sur le canevas. */
  void glisser(int x1, int y1, int x2, int y2) throws Throwable {
    // Each step is waited for, so the press is handled before the drag arrives.
    souris(canvas(), MouseEvent.MOUSE_PRESSED, x1, y1); attendreFin();
    souris(canvas(), MouseEvent.MOUSE_DRAGGED, x2, y2); attendreFin();
  }

  /* Appuie, glisse puis relâche sur le canevas ; le relâchement reste en cours. */
  void tracer(int x1, int y1, int x2, int y2) throws Throwable {
    glisser(x1, y1, x2, y2);
    // Not waited for, because handling the release may open a modal dialog. The caller answers it
    // and then calls attendreFin.
    souris(canvas(), MouseEvent.MOUSE_RELEASED, x2, y2);
  }

  /* Evénements des dialogues modaux : postés dans la file, comme ceux de l'utilisateur. */
  static void poster(AWTEvent e) { Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(e); }

  /**
   * The first Button in component order is taken as the OK button.
   */
  static void valider(Window w) {
    Button ok = composant(w, Button.class, 0);
    poster(new ActionEvent(ok, ActionEvent.ACTION_PERFORMED, ok.getLabel()));
  }

  static void fermerFenetre(Window w) {
    // Waits until the window is hidden, so the next step sees the effect of closing.
    poster(new WindowEvent(w, WindowEvent.WINDOW_CLOSING));
    attendreQue(() -> !w.isShowing());
  }

  static <T extends Window> T fenetre(Class<T> k) {
    // Windows open later on the event thread, so this polls until one of class k is showing.
    attendreQue(() -> montree(k) != null);
    return montree(k);
  }

  static <T extends Window> T montree(Class<T> k) {
    // Returns the first showing window of class k, or null if none is showing.
    for (Window w : Window.getWindows()) if (k.isInstance(w) && w.isShowing()) return k.cast(w);
    return null;
  }

  /* Coche les lignes du dialogue de sélection montré et le valide. */
  static SelectionDlg cocher(int... lignes) {
    // Clears every row first, so exactly the given rows end up selected; with no arguments,
    // nothing is.
    SelectionDlg d = fenetre(SelectionDlg.class);
    List l = composant(d, List.class, 0);
    for (int i = 0; i < l.getItemCount(); i++) l.deselect(i);
    for (int i : lignes) l.select(i);
    valider(d);
    return d;
  }

  static void selectionner(int... lignes) {
    SelectionDlg d = cocher(lignes);
    // Times out if validation is refused and the dialog stays open; cocher alone fits that case.
    attendreQue(() -> !d.isShowing());
  }

  /* Répond au dialogue du nom de la nouvelle image. */
  static void nommer(String nom) {
    Question q = fenetre(Question.class);
    composant(q, TextField.class, 0).setText(nom);
    valider(q);
    attendreQue(() -> !q.isShowing());
  }

  static int pixel(Image img, int x, int y) throws InterruptedException {
    int[] p = new int[1];
    // Grabs one pixel in the default ARGB model, for example 0xFF000000 for opaque black.
    new PixelGrabber(img, x, y, 1, 1, p, 0, 1).grabPixels();
    return p[0];
  }

  static void attendreQue(BooleanSupplier condition) {
    // Polls every 20 ms. fail throws an AssertionError on the test thread.
    long limite = System.currentTimeMillis() + 10000;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > limite) fail("délai dépassé");
      try { Thread.sleep(20); } catch (InterruptedException e) { fail("interrompu"); }
    }
  }

}
