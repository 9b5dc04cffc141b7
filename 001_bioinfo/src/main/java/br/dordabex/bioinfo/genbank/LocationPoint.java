/*
 * Represents one position or small span in a feature location, with optional prefix and suffix
 * characters, and toString renders it back to text.
 */
package br.dordabex.bioinfo.genbank;

public class LocationPoint extends Location
{

  private String entry;
  /**
   * Prefix, symbol and suffix use 0 to mean unset, and toString also treats a space as unset.
   */
  private char prefix = 0;
  private int min = 0;
  private char symbol = 0; // . single poit deslocation ^ between two consecutive bases
  private int max = 0;
  private char sufix = 0;

  public LocationPoint()
  {
  }

  /**
   * A single point sets min and max to the same value, so toString prints one number.
   */
  public LocationPoint(int point)
  {
    min = point;
    max = point;
  }

  public LocationPoint(int min, int max)
  {
    this.min = min;
    this.max = max;
  }

  @Override
  public int getMinor()
  {
    return min;
  }

  @Override
  public int getMajor()
  {
    return max;
  }
  
  @Override
  public String toString()
  {
    StringBuilder sb = new StringBuilder();
    if(prefix != 0 && prefix != ' ')
      sb.append(prefix);
    // With '.' or '^' the form is min, symbol, max, as in 10^11. With no symbol, min 5 and max 9
    // print as "5.9", equal bounds print one number, and prefix '<' with point 1 gives "<1".
    if(symbol == '.' || symbol == '^')
    {
      sb.append(String.format("%d%c%d", min, symbol, max));
    }
    else
    {
      if(min != max)
        sb.append(String.format("%d.%d", min, max));
      else
        sb.append(min);
    }
    if(sufix != 0 && sufix != ' ')
      sb.append(sufix);
    return sb.toString();
  }

  public char getPrefix()
  {
    return prefix;
  }

  public void setPrefix(char prefix)
  {
    this.prefix = prefix;
  }

  public int getMin()
  {
    return min;
  }

  public void setMin(int min)
  {
    this.min = min;
  }

  public char getSymbol()
  {
    return symbol;
  }

  public void setSymbol(char symbol)
  {
    this.symbol = symbol;
  }

  public int getMax()
  {
    return max;
  }

  public void setMax(int max)
  {
    this.max = max;
  }

  public char getSufix()
  {
    return sufix;
  }

  public void setSufix(char sufix)
  {
    this.sufix = sufix;
  }

  public String getEntry()
  {
    return entry;
  }

  public void setEntry(String entry)
  {
    this.entry = entry;
  }
}
