/*
 * Collects one weekly schedule from the user and appends it to the configuration window's list as
 * a two-row byte record. On showing, setVisible offers only the days after the end day of the last
 * record already in that list, and restores the spinner values saved last time. The spinner change
 * handlers push neighbouring spinners so the clearing hour stays below the start hour and the
 * start hour stays below the end hour. Dodaj goes through doClose, which packs the day range,
 * clearing time and recording window with a checksum per row, marks the configuration as changed
 * and saves the spinner values. Cancelling only hides and disposes the dialog.
 */
package pl.zensalia.bl03;

import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.JOptionPane;
import javax.swing.LayoutStyle;

/**
 * Okno dodawania nowego harmonogramu
 */
public class Harm extends javax.swing.JDialog implements KeyListener {
    
    /**
     * Zwracany przez getReturnStatus() w wypadku wyjścia przez kliknięcie na 'Anuluj'
     */
    public static final int RET_CANCEL = 0;
    
    /**
     * Zwracany przez getReturnStatus() w wypadku wyjścia przez kliknięcie na 'Dodaj'
     */
    public static final int RET_OK = 1;    
    
    /**
     * Main program window; its konf properties hold the spinner values remembered between dialogs.
     */
    private final LicznikBL03 prog;

    /**
     * Full day names in Monday-first order; a day's index here is the number packed into the
     * record's day byte, and nrDnia matches list entries against these very string objects.
     */
    private static final String[] dniTygodnia={"PONIEDZIAŁEK", "WTOREK", "ŚRODA", "CZWARTEK", "PIĄTEK", "SOBOTA", "NIEDZIELA"};
        
    /**
     * Static, so every constructor call replaces it and all instances share the model of the most
     * recently built dialog; it holds only the days still free and is refilled by each
     * setVisible(true).
     */
    private static DefaultListModel lm;
    
    /**
     * Configuration window whose lm list receives the finished records and whose zmianaHrm flag
     * doClose sets.
     */
    private Konfiguracja konfO;
    
    /**
     * Tworzy formatkę do dodawania nowego harmonogramu
     * @param parent Główne okno programu
     * @param modal Czy formatka ma być modalna?
     * @param konf Okno konfiguracji z listą harmonogramów
     */
    public Harm(LicznikBL03 parent, boolean modal, Konfiguracja konf) {
        // The dialog's owner is the frame that owns the configuration window, not parent.
        super((Frame)konf.getParent(), modal);
        prog = parent;
        this.konfO = konf;
        initComponents();
        // init attaches key listeners to components that initComponents creates, so it must run
        // after it.
        init();
        // Replaces the seven-day model set in initComponents; the list stays empty until
        // setVisible(true) fills it.
        lm = new DefaultListModel();
        lista.setModel(lm);
    }

    /**
     * Przed pokazaniem okna wypełnia listę dniami, które nie mają jeszcze
     * harmonogramu, i przywraca ostatnio użyte wartości
     * @param visible Pokazać okienko?
     */
    @Override
    public void setVisible(boolean visible) {
        if(visible) {
            lm.removeAllElements();
            if(konfO != null) {
                int i = 0;
                // The low four bits of the last record's day byte hold its end day, so the offer
                // starts at the next day. Example: day byte 0x24 (Wednesday to Friday) gives 4, so
                // only SOBOTA and NIEDZIELA are listed; with no records all seven are, and a
                // stored end day of 6 leaves the list empty.
                if(konfO.lm.getSize() > 0) {
                    byte[][] hrm = (byte[][])konfO.lm.get(konfO.lm.getSize() - 1);
                    i = hrm[1][2] & 0xf;
                    i++;
                }
                for(int d =i; d < 7; d++) {
                    lm.addElement(dniTygodnia[d]);
                }
                if(lm.getSize() == 0) {
                    JOptionPane.showMessageDialog(this, "Nie można juz dodać harmonogramu. "
                    + "Wszystkie dni tygodnia są już zaprogramowane",
                    "Nie można dodać nowego", JOptionPane.WARNING_MESSAGE);
                    // Returns before super.setVisible, so the dialog is not shown when every day
                    // is already taken.
                    return;
                }
            }
            // One try covers all five reads: a missing or unparsable property (Byte.valueOf fails
            // on null or on text outside -128..127) stops the restore at that spinner and leaves
            // the rest as they were. Each setValue fires that spinner's change handler, so setting
            // kasG and odG here can also move odG and doG.
            try {
                kasG.setValue(Byte.valueOf(prog.konf.getProperty("harm.kasg")));                
                kasM.setValue(Byte.valueOf(prog.konf.getProperty("harm.kasm")));
                odG.setValue(Byte.valueOf(prog.konf.getProperty("harm.odg")));
                doG.setValue(Byte.valueOf(prog.konf.getProperty("harm.dog")));
                okr.setValue(Byte.valueOf(prog.konf.getProperty("harm.okr")));
            }catch(Exception E) {
            }
            lista.revalidate();
            // Focus starts on the day list, the first stop in keyPressed's Left/Right ring.
            lista.requestFocusInWindow();
        }
        // Runs for both showing and hiding; doClose hides through this same method, where the
        // refill above is skipped.
        super.setVisible(visible);
    }
    
    /**
     * Return the modal status of the dialog.
     * @return RET_CANCEL jeżeli użytkownik zrezygnował z dodawania
     * lub RET_OK w wypadku potwierdzenia
     */
    public int getReturnStatus() {
        return returnStatus;
    }    
    
    
    // <editor-fold defaultstate="collapsed" desc="generated code">                         
    private void initComponents() {
        okButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();
        glowny = new javax.swing.JPanel();
        listapanel = new javax.swing.JScrollPane();
        lista = new javax.swing.JList();
        jPanel1 = new javax.swing.JPanel();
        kasG = new javax.swing.JSpinner();
        kasM = new javax.swing.JSpinner();
        jLabel5 = new javax.swing.JLabel();
        jestKas = new javax.swing.JCheckBox();
        jPanel2 = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        odG = new javax.swing.JSpinner();
        doG = new javax.swing.JSpinner();
        okr = new javax.swing.JSpinner();
        jLabel2 = new javax.swing.JLabel();
        jLabel3 = new javax.swing.JLabel();
        jLabel4 = new javax.swing.JLabel();

        setTitle("Dodaj harmonogram");
        setBackground(new java.awt.Color(148, 148, 148));
        setResizable(false);
        // Closing the window from its frame counts as cancel.
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                closeDialog(evt);
            }
        });

        okButton.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14));
        okButton.setMnemonic('d');
        okButton.setText("Dodaj");
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });

        cancelButton.setFont(okButton.getFont());
        cancelButton.setMnemonic('a');
        cancelButton.setText("Anuluj");
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        glowny.setBackground(new java.awt.Color(255, 255, 255));
        glowny.setFocusable(false);
        // Absolute positioning: every child of glowny is placed with setBounds.
        glowny.setLayout(null);

        listapanel.setBorder(javax.swing.BorderFactory.createTitledBorder("1. Wybierz dni w tygodniu"));
        listapanel.setFocusable(false);
        listapanel.setOpaque(false);

        lista.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 20));
        // Temporary model; the constructor swaps in lm right after initComponents returns.
        lista.setModel(new javax.swing.AbstractListModel() {
            public int getSize() { return dniTygodnia.length; }
            public Object getElementAt(int i) { return dniTygodnia[i]; }
        });
        // One contiguous run; listaValueChanged also pins its start to the first row, so doClose
        // can take the first and last selected values as start and end days.
        lista.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        lista.addListSelectionListener(new javax.swing.event.ListSelectionListener() {
            public void valueChanged(javax.swing.event.ListSelectionEvent evt) {
                listaValueChanged(evt);
            }
        });
        listapanel.setViewportView(lista);

        glowny.add(listapanel);
        listapanel.setBounds(0, 10, 190, 250);

        // The spaces in the title leave room for the jestKas checkbox, which glowny places over
        // this border.
        jPanel1.setBorder(javax.swing.BorderFactory.createTitledBorder("2.        Kasowanie"));
        jPanel1.setFocusable(false);
        jPanel1.setOpaque(false);
        jPanel1.setLayout(null);

        kasG.setFont(okButton.getFont());
        // Clearing hour 0..22 and start hour 1..23 mean kasg+1 and odg-1 in the change handlers
        // always fit the other spinner's range.
        kasG.setModel(new javax.swing.SpinnerNumberModel(Byte.valueOf((byte)8), Byte.valueOf((byte)0), Byte.valueOf((byte)22), Byte.valueOf((byte)1)));
        kasG.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                kasGStateChanged(evt);
            }
        });
        jPanel1.add(kasG);
        kasG.setBounds(30, 30, 50, 30);

        kasM.setFont(okButton.getFont());
        // Minutes go straight into byte 6 of the clearing row.
        kasM.setModel(new javax.swing.SpinnerNumberModel(Byte.valueOf((byte)59), Byte.valueOf((byte)0), Byte.valueOf((byte)59), Byte.valueOf((byte)1)));
        jPanel1.add(kasM);
        kasM.setBounds(110, 30, 50, 30);

        jLabel5.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabel5.setText(":");
        jPanel1.add(jLabel5);
        jLabel5.setBounds(85, 30, 20, 30);

        glowny.add(jPanel1);
        jPanel1.setBounds(190, 10, 185, 80);

        jestKas.setSelected(true);
        jestKas.setOpaque(false);
        jestKas.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jestKasActionPerformed(evt);
            }
        });

        glowny.add(jestKas);
        jestKas.setBounds(210, 6, 20, 21);

        jPanel2.setBorder(javax.swing.BorderFactory.createTitledBorder("3. Zapisywanie stanu licznika"));
        jPanel2.setFocusable(false);
        jPanel2.setOpaque(false);
        jPanel2.setLayout(null);

        jLabel1.setText("W godzinach: ");
        jPanel2.add(jLabel1);
        jLabel1.setBounds(20, 35, 130, 14);

        odG.setFont(okButton.getFont());
        odG.setModel(new javax.swing.SpinnerNumberModel(Byte.valueOf((byte)9), Byte.valueOf((byte)1), Byte.valueOf((byte)23), Byte.valueOf((byte)1)));
        odG.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                odGStateChanged(evt);
            }
        });
        jPanel2.add(odG);
        odG.setBounds(30, 60, 50, 30);

        doG.setFont(okButton.getFont());
        // End hour 1..23; doClose stores it minus one, so the record holds 0..22 and ModelListy
        // adds the one back for display.
        doG.setModel(new javax.swing.SpinnerNumberModel(Byte.valueOf((byte)21), Byte.valueOf((byte)1), Byte.valueOf((byte)23), Byte.valueOf((byte)1)));
        doG.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                doGStateChanged(evt);
            }
        });
        jPanel2.add(doG);
        doG.setBounds(110, 60, 50, 30);

        okr.setFont(okButton.getFont());
        // Period in minutes, capped at 127, the largest value a signed byte holds.
        okr.setModel(new javax.swing.SpinnerNumberModel(Byte.valueOf((byte)15), Byte.valueOf((byte)1), Byte.valueOf((byte)127), Byte.valueOf((byte)1)));
        jPanel2.add(okr);
        okr.setBounds(110, 100, 50, 30);

        jLabel2.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabel2.setText("do");
        jPanel2.add(jLabel2);
        jLabel2.setBounds(85, 60, 20, 30);

        jLabel3.setText("z okresem:");
        jPanel2.add(jLabel3);
        jLabel3.setBounds(30, 100, 80, 14);

        jLabel4.setText("[min.]");
        jPanel2.add(jLabel4);
        jLabel4.setBounds(30, 120, 80, 14);

        glowny.add(jPanel2);
        jPanel2.setBounds(190, 100, 185, 160);

        // Only glowny and the two buttons are laid out here: the panel fills the top and the
        // buttons sit right-aligned below it.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap(174, Short.MAX_VALUE)
                .addComponent(okButton, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(cancelButton, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                .addGap(6, 6, 6))
            .addComponent(glowny, GroupLayout.DEFAULT_SIZE, 386, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addComponent(glowny, GroupLayout.DEFAULT_SIZE, 270, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(cancelButton, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                    .addComponent(okButton, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );
        pack();
    }// </editor-fold>                        

    private void okButtonActionPerformed(java.awt.event.ActionEvent evt) {                                         
        doClose(RET_OK);
    }                                        

    private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {                                             
        doClose(RET_CANCEL);
    }                                            

    private void closeDialog(java.awt.event.WindowEvent evt) {                             
        doClose(RET_CANCEL);
    }                            

    private void listaValueChanged(javax.swing.event.ListSelectionEvent evt) {                                   
        // zaznaczenie zawsze zaczyna się od pierwszego dostępnego dnia
        if(lista.getSelectedIndex() >= 1 && lm.getSize() != 1) {
            // setSelectionInterval fires this listener again, but then the selected index is 0, so
            // it stops after one pass. Example: clicking row 2 of four selects rows 0..2.
            lista.setSelectionInterval(0, lista.getLeadSelectionIndex());
            return;
        }
    }                                  

    private void kasGStateChanged(javax.swing.event.ChangeEvent evt) {                                  
        // Pushing the start hour up can in turn trigger odGStateChanged and push the end hour;
        // where the end hour would pass its maximum, that steps the start hour back instead.
        byte kasg = ((Number)kasG.getValue()).byteValue();
        if(kasg >= ((Number)odG.getValue()).byteValue()) {
            odG.setValue((byte)(kasg + 1));
        }        
    }                                 

    /**
     * Keeps kasG below the new start hour first, then moves doG above it.
     */
    private void odGStateChanged(javax.swing.event.ChangeEvent evt) {                                 
        byte odg = ((Number)odG.getValue()).byteValue();
        if(odg <= ((Number)kasG.getValue()).byteValue()) {
            // odg is at least 1, so odg-1 fits kasG's range, and the kasGStateChanged this fires
            // finds no conflict.
            kasG.setValue((byte)(odg - 1));            
        }
        byte dog = ((Number)doG.getValue()).byteValue();
        // wZakresie moves doG to odg+1 whenever that lies in 1..23, and doGStateChanged then sees
        // no conflict; only for odg 23 does it fail, and the start hour steps back below the
        // current end hour instead, e.g. odg 23 with dog 21 gives odG 20. That setValue re-enters
        // this handler with odg below dog.
        if(odg >= dog && !wZakresie(doG, odg + 1)) {
            odG.setValue((byte)(dog - 1));
        }      
    }                                

    private void doGStateChanged(javax.swing.event.ChangeEvent evt) {                                 
        byte dog = ((Number)doG.getValue()).byteValue();
        byte odg = ((Number)odG.getValue()).byteValue();
        // Mirror of odGStateChanged: wZakresie lowers odG to dog-1, which runs odGStateChanged and
        // may push kasG down as well. Example: dog 8 with odg 9 sets odG 8 and, if kasG was 8,
        // kasG 7. Only dog 1 gives 0, below odG's minimum, and then the end hour goes back up to
        // odg+1.
        if(dog <= odg && !wZakresie(odG, dog - 1)) {
            doG.setValue((byte)(odg + 1));
        }
    }                                

    /**
     * Sets v on the spinner if its model's bounds allow it, since the model's setValue does not
     * check them; false when they don't.
     */
    private static boolean wZakresie(javax.swing.JSpinner spin, int v) {
        javax.swing.SpinnerNumberModel m = (javax.swing.SpinnerNumberModel)spin.getModel();
        if(v < ((Number)m.getMinimum()).intValue() || v > ((Number)m.getMaximum()).intValue()) return false;
        spin.setValue((byte)v);
        return true;
    }

    private void jestKasActionPerformed(java.awt.event.ActionEvent evt) {                                        
        // Toggles the whole clearing group; doClose reads the checkbox's selected state, not the
        // enabled state, when building the record.
        boolean jest = jestKas.isSelected();
        jPanel1.setEnabled(jest);
        kasG.setEnabled(jest);
        kasM.setEnabled(jest);
        jLabel5.setEnabled(jest);
    }                                       
    
    private void doClose(int retStatus) {
        returnStatus = retStatus;
        if(retStatus == RET_OK) {            
            // Two eight-byte rows: row 0 carries the clearing time and row 1 the recording window;
            // bytes 0..6 of each hold data and byte 7 the checksum.
            byte[][] hrm = new byte[2][8];
            hrm[0][0] = (byte)0xa7;
            hrm[0][1] = 1;
            Object[] dni;
            // A single offered day counts only if it is selected; otherwise the selected rows, in
            // list order, give the range.
            if(lm.getSize() == 1) {
                dni = new String[] { (String)lm.elementAt(0) };
                if(lista.getSelectedIndex() < 0) {
                    dni = null;
                }
            }else {
                dni = lista.getSelectedValues();
            }
            // Selection is cleared before validation, so after a rejected attempt the user must
            // select again.
            lista.clearSelection();
            // An empty choice returns without hiding, leaving the dialog open for another try.
            if(dni == null || dni.length == 0) {
                JOptionPane.showMessageDialog(this, "Wybierz dni tygodnia dla tego harmonogramu",
                        "Uwaga", JOptionPane.INFORMATION_MESSAGE, null);
                return;
            }
            // Day byte: start day in the high four bits, end day in the low four. Example:
            // CZWARTEK..SOBOTA gives 3*16 = 48, plus 5 = 53 (0x35); the largest, 6*16+6 = 102,
            // still fits a signed byte.
            hrm[0][2] = nrDnia(dni[0]);
            hrm[0][2] *= 16;
            hrm[0][3] = nrDnia(dni[dni.length - 1]);
            // Only the end day is checked; nrDnia compares by reference, so it returns -1 only for
            // a string that is not one of the dniTygodnia entries.
            if(hrm[0][3] < 0) {
                JOptionPane.showMessageDialog(this, "Błąd !!!", "Błąd", JOptionPane.ERROR_MESSAGE,
                        null);
                return;
            }            
            hrm[0][2] += hrm[0][3];
            // Byte 3 only held the end day temporarily; it now takes the clearing hour, which byte
            // 4 repeats.
            hrm[0][3] = ((Number)kasG.getValue()).byteValue();
            hrm[0][4] = hrm[0][3];
            hrm[0][5] = -1;
            hrm[0][6] = ((Number)kasM.getValue()).byteValue();
            // With clearing unchecked, bytes 0 and 1 become -1; ModelListy tests byte 0 against -1
            // to leave the clearing time out of the text.
            if(!jestKas.isSelected()) {
                hrm[0][0] = -1;
                hrm[0][1] = -1;
            }
            hrm[1][0] = (byte)0xa7;
            hrm[1][1] = 2;
            // Row 1 repeats the same day byte, and this is the byte setVisible reads back to find
            // the next free day.
            hrm[1][2] = hrm[0][2];
            hrm[1][3] = ((Number)odG.getValue()).byteValue();
            // Stored one below the shown end hour.
            hrm[1][4] = (byte)(((Number)doG.getValue()).byteValue() - 1);
            hrm[1][5] = 0;            
            hrm[1][6] = ((Number)okr.getValue()).byteValue();
            // suma kontrolna w ostatnim bajcie każdego wiersza
            for (int i = 0; i < 2; i++) {
                int sk = 0;          
                for (int j = 0; j < 7; j++) {
                    sk += hrm[i][j];
                }
                hrm[i][7] = (byte)(sk & 0xff);
            }
            // The appended record becomes the last one that the next setVisible(true) inspects.
            konfO.lm.addElement(hrm);
            konfO.zmianaHrm = true;            
            // These are the values setVisible restores next time; any failure here is ignored and
            // the dialog still closes.
            try {
                prog.konf.setProperty("harm.kasg", kasG.getValue().toString());                
                prog.konf.setProperty("harm.kasm", kasM.getValue().toString());
                prog.konf.setProperty("harm.odg", odG.getValue().toString());
                prog.konf.setProperty("harm.dog", doG.getValue().toString());
                prog.setProperty("harm.okr", okr.getValue().toString());
            }catch(Exception E) {
            }
        }
        // Reached on cancel and after a record has been stored.
        setVisible(false);
        dispose();
    }                            
    
    /**
     * Reference comparison works because list entries are the same dniTygodnia string objects.
     */
    private byte nrDnia(Object dzien) {
        for (byte i = 0; i < dniTygodnia.length; i++) {
            if(dniTygodnia[i] == dzien) return i;
        }
        return -1;
    }
    
    // <editor-fold defaultstate="collapsed" desc=" Variables declaration ">//GEN-BEGIN:variables
    private javax.swing.JButton cancelButton;
    private javax.swing.JSpinner doG;
    private javax.swing.JPanel glowny;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JCheckBox jestKas;
    private javax.swing.JSpinner kasG;
    private javax.swing.JSpinner kasM;
    private javax.swing.JList lista;
    private javax.swing.JScrollPane listapanel;
    private javax.swing.JSpinner odG;
    private javax.swing.JButton okButton;
    private javax.swing.JSpinner okr;
    // End of variables declaration//GEN-END:variables
    // </editor-fold>    
    
    private int returnStatus = RET_CANCEL;

    public void keyTyped(KeyEvent e) {
        ///nothing
    }
  
    /**
     * Enter, F2 and Insert press Dodaj; Escape, F4 and Delete press Anuluj; Left and Right step
     * focus round the ring lista, kasG, kasM, odG, doG, okr. Only components registered in init
     * reach here, and Left or Right on a button changes nothing.
     */
    public void keyPressed(KeyEvent e) {
        switch(e.getKeyCode()) {
            case KeyEvent.VK_ENTER:
            case KeyEvent.VK_F2:
            case KeyEvent.VK_INSERT:
                okButton.doClick();
                break;
            case KeyEvent.VK_ESCAPE:
            case KeyEvent.VK_F4:
            case KeyEvent.VK_DELETE:
                cancelButton.doClick();
                break;
            case KeyEvent.VK_LEFT:
                if(e.getSource() == lista) {
                    okr.requestFocusInWindow();
                }else if (e.getSource() == kasG) {
                    lista.requestFocusInWindow();
                }else if (e.getSource() == kasM) {
                    kasG.requestFocusInWindow();
                }else if (e.getSource() == odG) {
                    kasM.requestFocusInWindow();
                }else if (e.getSource() == doG) {
                    odG.requestFocusInWindow();
                }else if (e.getSource() == okr) {
                    doG.requestFocusInWindow();
                }
                break;
            case KeyEvent.VK_RIGHT:
                if(e.getSource() == lista) {
                    kasG.requestFocusInWindow();
                }else if (e.getSource() == kasG) {
                    kasM.requestFocusInWindow();
                }else if (e.getSource() == kasM) {
                    odG.requestFocusInWindow();
                }else if (e.getSource() == odG) {
                    doG.requestFocusInWindow();
                }else if (e.getSource() == doG) {
                    okr.requestFocusInWindow();
                }else if (e.getSource() == okr) {
                    lista.requestFocusInWindow();
                }
                break;
        }
    }
    
    /**
     * jestKas gets no key listener, so these shortcuts do not fire while it has focus.
     */
    private void init() {
        lista.addKeyListener(this);
        kasG.addKeyListener(this);
        kasM.addKeyListener(this);
        odG.addKeyListener(this);
        doG.addKeyListener(this);
        okr.addKeyListener(this);
        okButton.addKeyListener(this);
        cancelButton.addKeyListener(this);
    }

    public void keyReleased(KeyEvent e) {
    }
    
}
