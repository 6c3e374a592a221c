/*
 * Checks the rules the tasks build on: FITS reading for each BITPIX and header card, palette
 * tables, the centroid, number formatting and the bounds of the selection dialog. The first five
 * tests call the classes directly, and only the last starts the applet through demarrer.
 */
package traitement;

import java.awt.Point;
import java.awt.TextArea;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

import static org.junit.Assert.*;

/* Les règles sur lesquelles reposent les tâches. */
public class ReglesTest extends Banc {

  @Test public void lectureFITSSelonBitpixEtEntete() throws Exception {
    // The 8-bit case uses positifs because only 0..255 survive writeByte, and 255 checks that
    // bytes are read as unsigned.
    int[][] v = {{-7, 3, 0}, {120, 45, 9}};
    int[][] positifs = {{7, 3, 0}, {120, 45, 255}};
    assertArrayEquals(positifs, lire(fits("8.fits", 8, positifs)).getValeurs());
    assertArrayEquals(v, lire(fits("16.fits", 16, v)).getValeurs());
    assertArrayEquals(v, lire(fits("32.fits", 32, v)).getValeurs());
    assertArrayEquals(v, lire(fits("f.fits", -32, v)).getValeurs());
    assertArrayEquals(v, lire(fits("d.fits", -64, v)).getValeurs());
    // DATAMIN réel, '/' dans le commentaire, END en dernière carte du bloc : rien à sauter
    String[] cartes = new String[30];
    // The header's DATAMIN is a real number, and the asserts below expect it read as 3.
    cartes[0] = "DATAMIN = 2.6";
    // The slash after the value starts a comment, which also contains a slash, and the value is
    // still read as 200.
    cartes[1] = "DATAMAX = 200 / en ADU/s";
    // 5 base cards plus these 30 make 35, so END is the 36th card, and 36*80 = 2880. The header
    // fills exactly one block and the data follows END directly.
    for (int i = 2; i < 30; i++) cartes[i] = "COMMENT carte " + i;
    ImageFITS img = lire(fits("bloc.fits", 16, positifs, cartes));
    assertArrayEquals(positifs, img.getValeurs());
    assertEquals(3, img.getSeuilInf());
    assertEquals(200, img.getSeuilSup());
  }

  @Test(timeout = 10000) public void finDuFichierJusteApresEND() throws Exception {
    // The first six cards are SIMPLE, BITPIX, NAXIS, NAXIS1, NAXIS2 and END, 480 bytes in all, so
    // the stream ends right after END. The reader must not wait for bytes that never come, and the
    // timeout catches that.
    File f = fits("court.fits", 16, new int[2][3]);
    byte[] entete = Arrays.copyOf(Files.readAllBytes(f.toPath()), 6 * 80);
    // Passing the handler to the URL constructor lets the "memoire" scheme work without a
    // registered protocol handler.
    URL url = new URL(null, "memoire:court.fits", new URLStreamHandler() {
      protected URLConnection openConnection(URL u) {
        return new URLConnection(u) {
          public void connect() { }
          public InputStream getInputStream() { return new ByteArrayInputStream(entete); }
        };
      }
    });
    assertArrayEquals(new int[2][3], new ImageFITS(url, null).getValeurs());
  }

  @Test public void palettes() {
    Traitement t = new Traitement();
    String[] noms = {"niveaux_de_gris", "rouges", "verts", "bleus"};
    int[][] attendus = {{100, 100, 100}, {100, 0, 0}, {0, 100, 0}, {0, 0, 100}};
    for (int n = 0; n < noms.length; n++) {
      // Entry 100 of a grey palette has three equal components, while each single-colour palette
      // keeps only its own component.
      t.creerPalette(rb(noms[n]));
      assertArrayEquals(noms[n], attendus[n], t.getPalette()[100]);
    }
    t.creerPalette(rb("arc-en-ciel"));
    // Entries on both sides of each segment boundary of the rainbow palette, from violet-blue at 0
    // to pure red at 255.
    int[] entrees = {0, 50, 51, 101, 102, 152, 153, 203, 204, 254, 255};
    int[][] couleurs = {{102, 0, 255}, {2, 0, 255}, {0, 0, 255}, {0, 250, 5}, {0, 255, 0}, {250, 255, 0},
                        {255, 255, 0}, {255, 155, 0}, {255, 153, 0}, {255, 3, 0}, {255, 0, 0}};
    for (int n = 0; n < entrees.length; n++)
      assertArrayEquals("arc-en-ciel " + entrees[n], couleurs[n], t.getPalette()[entrees[n]]);
  }

  @Test public void barycentreSurToutLeCarre() {
    // The two unit pixels lie at distance 2 on each side of (10,10), the same radius as the point
    // (12,10). The centroid stays at (10,10) only if both are counted.
    int[][] v = grille(20, 20, (i, j) -> (j == 10 && (i == 8 || i == 12)) ? 1 : 0);
    assertEquals(new Point(10, 10), new Traitement().baryDisque(new Point(10, 10), new Point(12, 10), v));
  }

  @Test public void joliFormattageSelonLOrdreDeGrandeur() {
    assertEquals("0", FenetreGraphe.joliFormattage(0, 4));
    assertEquals("5", FenetreGraphe.joliFormattage(5.0, 4));
    assertEquals("1.2346", FenetreGraphe.joliFormattage(1.23456, 4));
    assertEquals("-12.345", FenetreGraphe.joliFormattage(-12.345, 4));
    assertEquals("123.46", FenetreGraphe.joliFormattage(123.456, 4));
    assertEquals("1.23E-3", FenetreGraphe.joliFormattage(0.00123, 4));
    assertEquals("1.2346E4", FenetreGraphe.joliFormattage(12345.6, 4));
  }

  @Test public void selectionHorsBornesPuisFermetureAnnule() throws Throwable {
    // Subtraction asks for exactly one image per dialog. Two checked rows raise "at most 1", no
    // row raises "at least 1", and the dialog stays open both times.
    demarrer(a(), b());
    choisir(0, rb("soustraction"));
    // cocher rather than selectionner, because a refused dialog does not close.
    cocher(0, 1);
    assertTrue(alerte().contains(rb("Sélectionner_au_plus") + " 1 "));
    cocher();
    assertTrue(alerte().contains(rb("Sélectionner_au_moins") + " 1 "));
    fermerFenetre(fenetre(SelectionDlg.class));
    // The Choice event dispatched by choisir only returns once the dialog is closed, so it is
    // waited for here. The list keeps its two images.
    attendreFin();
    assertEquals(2, liste().getItemCount());
  }

  ImageFITS lire(File f) throws Exception {
    return new ImageFITS(f.toURI().toURL(), null);
  }

  /* Texte de l'alerte montrée, fermée ensuite par OK. */
  static String alerte() {
    Alerte a = fenetre(Alerte.class);
    // The text is read before OK closes the alert.
    String texte = composant(a, TextArea.class, 0).getText();
    valider(a);
    attendreQue(() -> !a.isShowing());
    return texte;
  }

}
