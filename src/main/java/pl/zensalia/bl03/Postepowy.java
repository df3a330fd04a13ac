/*
 * Drives a progress bar and a button during a long task that reports through ChangeEvents. start
 * disables the button and zeroes the bar. stateChanged turns a Number source, a fraction from 0 to
 * 1, into a bar value; any other source ends the task with that source as its outcome. stop shows
 * a non-null outcome, re-enables the button and notifies the listener given to zglosKoniecDo.
 */
package pl.zensalia.bl03;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class Postepowy implements ChangeListener{

    private JProgressBar pasek;
    private JButton przycisk;
    private JPanel panel;
    private ActionListener koniec;
    private boolean wtrakcie;
    public Postepowy( JProgressBar pasek, JButton przycisk, JPanel panel){
        ustawKompy(pasek,przycisk,panel);
    }
    /**
     * Example: a source of 0.25f with maximum 100 sets the bar to 25. The exact 1.0f test means
     * 0.999f leaves the task running.
     */
    public void stateChanged(ChangeEvent e){
        wtrakcie=true;
        if(e.getSource() instanceof Number){
            float f = ((Number)e.getSource()).floatValue();
            pasek.setValue((int)(f*pasek.getMaximum()));
            if(f==1.0f)stop(null);
        }else
            stop(e.getSource());

    }

    /**
     * Final because the constructor calls it; rebinding components also drops any completion
     * listener.
     */
    public final void ustawKompy(JProgressBar pasek,JButton przycisk,JPanel panel){
        this.pasek = pasek;
        this.przycisk = przycisk;
        this.panel = panel;
        koniec = null;
        wtrakcie = false;
    }

    public void start(){
        przycisk.setEnabled(false);
        pasek.setValue(0);
        wtrakcie=true;
    }

    public void stop(Object pw){
        pasek.setValue(0);
        przycisk.setEnabled(true);
        if(pw instanceof Exception){
            Exception E =(Exception)pw;
            JOptionPane.showMessageDialog(panel, E.getMessage());
        }else
        if(pw!=null)
            JOptionPane.showMessageDialog(panel, String.valueOf(pw));
        // The listener gets null on success, or an event whose source is the outcome; the flag is
        // cleared only afterwards, so the listener still sees wTrakcie() as true.
        if(koniec!=null){ // powiadomienie o zakończeniu
            if(pw==null)
                koniec.actionPerformed(null);
            else
                koniec.actionPerformed(new ActionEvent(pw, 0, null));
        }
        wtrakcie=false;
    }

    public boolean wTrakcie(){
        return wtrakcie;
    }

    public void zglosKoniecDo(ActionListener al){
        koniec=al;
    }
}
