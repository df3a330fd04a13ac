package pl.szob.object;

/** A schedule setting kept as the text of its form field. */
public class Harm {
  public final String tekst;

  public Harm(String tekst) {
    this.tekst = tekst;
  }

  @Override
  public String toString() {
    // The text is given back unchanged; it is what Atrybuty.zapisz writes for this value.
    return tekst;
  }
}
