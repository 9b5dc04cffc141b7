/*
 * Base for feature locations: subclasses supply the lowest and highest positions; complement
 * defaults to false.
 */
package br.dordabex.bioinfo.genbank;

public abstract class Location
{
  private boolean complement = false;
  public abstract int getMinor();
  public abstract int getMajor();

  public boolean isComplement()
  {
    return complement;
  }

  public void setComplement(boolean complement)
  {
    this.complement = complement;
  }
}
