/*
 * Holds the byte[][] schedule records built by Harm.doClose and shows each as one line of text
 * with days, hours, period and, when present, clearing time. Only getElementAt is overridden, so
 * get and elementAt still return the stored array while a JList shows the text.
 */
package pl.zensalia.bl03;

import javax.swing.DefaultListModel;

/** Model listy harmonogramów pokazujący je w postaci tekstowej.
 *
 */
class ModelListy extends DefaultListModel {
    /**
     * Three-letter names in the same Monday-first order as the day indices packed into the record.
     */
    private static final String[] dniTygodnia={"PON", "WTO", "ŚRO", "CZW", "PIĄ", "SOB", "NIE"};
    
    public Object getElementAt(int index) {
        try {
            StringBuilder sb = new StringBuilder();
            byte[][] hrm = (byte[][])super.get(index);
            // Low four bits give the end day and the high four the start day; day bytes built by
            // Harm are at most 102, so the shifted value is the start index. Example: 0x35 gives
            // CZW-SOB.
            byte dt1 = (byte)(hrm[1][2] & 0xf);
            byte dt0 = hrm[1][2];
            dt0 = (byte)(dt0 >>> 4);
            sb.append(dniTygodnia[dt0]).append("-");
            sb.append(dniTygodnia[dt1]).append(" ");
            sb.append("W godz. ");
            // Single-digit numbers get a leading space so the lines align.
            if(hrm[1][3] < 10) sb.append(" ");
            sb.append(hrm[1][3]);
            sb.append("-");
            // Tested against 9 because the printed value is one higher, undoing Harm's minus one.
            if(hrm[1][4] < 9) sb.append(" ");
            sb.append(hrm[1][4] + 1);
            sb.append(" co ");
            if(hrm[1][6] < 10) sb.append(" ");
            sb.append(hrm[1][6]).append("min.");
            // -1 in byte 0 marks a record with clearing turned off.
            if(hrm[0][0] != -1) {
                sb.append(",kasowanie o ").append(hrm[0][3]);
                sb.append(":");
                // Minutes get a leading zero, e.g. 8:05.
                if(hrm[0][6] < 10) sb.append("0");
                sb.append(hrm[0][6]);
            }
            return sb.toString();
        }catch(Exception E) {
            return "<błąd>";
        }
    }
    
}
