/*
 * Modal dialog that asks for one line of text. The caller shows it, which blocks until it is
 * hidden, then reads the text with getReponse.
 */
package traitement;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class Question extends Dialog implements ActionListener {
  
  private String reponse=null;
  private TextField tf;
  
  public Question(Frame owner, String titre, String question) {
    super(owner, titre, true);
    setLayout(new FlowLayout());
    
    add(new Label(question));
    tf=new TextField(15);
    tf.addActionListener(this);
    add(tf);
    
    Button okButton=new Button("OK");
    okButton.addActionListener(this);
    add(okButton);

    pack();
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent ev) {
        setVisible(false);
        dispose();
      }
    });
  }

  
  /**
   * Enter in the field and the OK button both end here; closing the window leaves reponse null.
   */
  public void actionPerformed(ActionEvent ev) {
    reponse=tf.getText();
    setVisible(false);
    dispose();
  }
  
  
  public String getReponse() {
    return reponse;
  }

}
