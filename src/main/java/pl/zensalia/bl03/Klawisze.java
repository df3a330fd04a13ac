/*
 * Maps released keys to actions of the main window p. While p's configuration window is showing,
 * each release is passed to that window's dispatchKeyEvent instead. Otherwise a switch clicks
 * buttons, moves focus, closes windows or calls p's commands. Returning true marks the event as
 * handled, and false lets normal processing continue. Presses and typed events always return
 * false, so components still receive them.
 */
package pl.zensalia.bl03;

import java.awt.KeyEventDispatcher;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JToggleButton;

/** Wtyczka reagująca na klawisze.
 *
 */
class Klawisze implements KeyEventDispatcher {
    
    /**
     * Main window whose buttons, windows and methods the shortcuts drive.
     */
    private LicznikBL03 p;
    
    public Klawisze(LicznikBL03 p){
        this.p = p;
    }
    
    public boolean dispatchKeyEvent(KeyEvent e) {
        // Only releases are acted on, so presses still reach the focused component untouched.
        if(e.getID() == KeyEvent.KEY_RELEASED) {
            if( p.oknoKonf != null && p.oknoKonf.isVisible() ) {
                return p.oknoKonf.dispatchKeyEvent(e);
            }else {
                switch(e.getKeyCode()) {
                    case KeyEvent.VK_ENTER : 
                        // Enter clicks the focused toggle or plain button; any other source is
                        // left to normal handling.
                        if(e.getSource() instanceof JToggleButton) {
                            JToggleButton b = (JToggleButton)e.getSource();
                            b.doClick();
                        }else if(e.getSource() instanceof JButton){
                            JButton b = (JButton)e.getSource();
                            b.doClick();
                        }else {
                            return false;
                        }
                        break;
                    case KeyEvent.VK_X :
                        // Alt+X falls through to the Escape case; plain X is not handled.
                        if(!e.isAltDown()) {
                            return false;
                        }
                        // dalej jak Escape
                    case KeyEvent.VK_ESCAPE :
                        // Escape closes the report window if it is showing, otherwise hides and
                        // disposes the main window.
                        if(p.oknoRap != null && p.oknoRap.isVisible()) {
                            p.oknoRap.setVisible(false);
                            p.oknoRap.dispose();
                        }else {
                            p.setVisible(false);
                            p.dispose();
                        }
                        break;
                    case KeyEvent.VK_UP :
                        // Up and Down move focus round polacz, pobierz, konfig, szcz in opposite
                        // directions; other sources are not handled.
                        if(e.getSource() == p.polacz) {
                            p.szcz.requestFocusInWindow();
                        }else if(e.getSource() == p.pobierz) {
                            p.polacz.requestFocusInWindow();
                        }else if(e.getSource() == p.konfig) {
                            p.pobierz.requestFocusInWindow();
                        }else if(e.getSource() == p.szcz) {
                            p.konfig.requestFocusInWindow();
                        }else {
                            return false;
                        }
                        break;
                    case KeyEvent.VK_DOWN:
                        if(e.getSource() == p.polacz) {
                            p.pobierz.requestFocusInWindow();
                        }else if(e.getSource() == p.pobierz) {
                            p.konfig.requestFocusInWindow();
                        }else if(e.getSource() == p.konfig) {
                            p.szcz.requestFocusInWindow();
                        }else if(e.getSource() == p.szcz) {
                            p.polacz.requestFocusInWindow();
                        }else {
                            return false;
                        }
                        break;
                    case KeyEvent.VK_1 :
                        if(!e.isControlDown()) {
                            return false;
                        }
                        // Ctrl+1 passes the main window's current visibility to zwin.
                        p.zwin(p.isVisible());
                        break;
                    case KeyEvent.VK_F : 
                        // Alt+F falls through to F12; formatuj runs only after a Yes answer.
                        if(!e.isAltDown()) {
                            return false;
                        }
                        // dalej jak F12
                    case KeyEvent.VK_F12 :
                        if(JOptionPane.showConfirmDialog(p, "Czy napewno sformatować pamięć?",
                                "Formatowanie", JOptionPane.YES_NO_OPTION,
                                JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
                            p.formatuj();
                        }
                        break;                        
                    case KeyEvent.VK_F2 :                        
                        p.zmianaTytulu();
                        break;
                    case KeyEvent.VK_F3 : 
                        if(e.isControlDown()) {
                            p.ustawStan();
                        } else {
                            try {
                             // F3 without Ctrl shows stan's result, read under p.lock and
                             // formatted by nf; any exception shows dashes instead.
                             synchronized (p.lock) {p.ekran2.setText(p.nf.format(p.bl04.stan(p.Todp, (byte)0)));}
                            } catch(Exception E) {
                                p.ekran2.setText("--------");
                            }
                        }
                        break;                      
                    case KeyEvent.VK_F4 :
                        // Alt+F4 is not handled here; plain F4 clicks polacz.
                        if(e.isAltDown()) {
                            return false;
                        }
                        p.polacz.doClick();
                        break;
                    case KeyEvent.VK_F5 :
                    case KeyEvent.VK_INSERT :
                        p.raport();
                        break;
                    case KeyEvent.VK_F6 :
                    case KeyEvent.VK_F10 :
                        p.konfig.doClick();
                        break;
                    case KeyEvent.VK_F8 :    
                    case KeyEvent.VK_DELETE :
                        // Ctrl+F8 and Ctrl+Delete call ustawStan like Ctrl+F3; without Ctrl they
                        // call kasuj.
                        if(e.isControlDown()) {
                            p.ustawStan();
                        } else {
                            p.kasuj();
                        }
                        break;
                    case KeyEvent.VK_F9 :
                        p.szcz.doClick();
                        break;
                    default :
                        return false;
                }
                return true;
            }
        }
        return false;
    }
}
