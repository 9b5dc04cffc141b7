/*
 * A location from a start point to an end point, optionally prefixed by an entry identifier,
 * printed in GenBank range form.
 */
package br.dordabex.bioinfo.genbank;

public class LocationRange extends Location
{
  private String entry = null;
  private LocationPoint start = null;
  private LocationPoint end = null;
  
  @Override
  public int getMinor()
  {
    // A missing start or end yields 0 for that bound.
    return start == null? 0 : start.getMinor();
  }

  @Override
  public int getMajor()
  {
    return end == null? 0 : end.getMajor();
  }

  @Override
  public String toString()
  {
    StringBuilder sb = new StringBuilder();
    if(entry != null)
    {
      sb.append(entry);
      sb.append(":");
    }
    if(getStart() != null)
      sb.append(getStart().toString());
    // The end is printed only when it is a different object; LocationPoint keeps Object equals, so
    // both tests compare identity. Entry "X", start 100 and end 200 give "X:100..200".
    if(getEnd() != null && getStart() != getEnd() && !end.equals(start))
    {
      sb.append("..");
      sb.append(getEnd().toString());
    }
    return sb.toString();
  }
  

  public String getEntry()
  {
    return entry;
  }

  public void setEntry(String entry)
  {
    this.entry = entry;
  }

  public LocationPoint getStart()
  {
    return start;
  }

  public void setStart(LocationPoint start)
  {
    this.start = start;
  }

  public LocationPoint getEnd()
  {
    return end;
  }

  public void setEnd(LocationPoint end)
  {
    this.end = end;
  }
}
