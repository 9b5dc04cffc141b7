/*
 * Describes one feature: its key, a Location and an ordered list of key-value qualifiers. Linear
 * searches return the first qualifier that matches by value, by key, or by both.
 */
package br.dordabex.bioinfo.genbank;

import java.util.LinkedList;
import java.util.List;

public class Feature
{
  private String key;
  private Location location = null;
  private List<FeaturePair> qualifiers = new LinkedList<>();
  
  /**
   * Compares only the value, case-sensitively, and ignores the key; the two-argument overload
   * matches both key and value.
   */
  public FeaturePair findQualifier(String value)
  {
    for(FeaturePair fp : qualifiers)
      if(fp.getValue().equals(value))
        return fp;
    return null;
  }
  
  public FeaturePair findQualifierIgnoreCase(String value)
  {
    for(FeaturePair fp : qualifiers)
      if(fp.getValue().equalsIgnoreCase(value))
        return fp;
    return null;
  }
  
  /**
   * Substring test: a qualifier whose value is "16S ribosomal RNA" matches "ribosomal".
   */
  public FeaturePair findQualifierContains(String value)
  {
    for(FeaturePair fp : qualifiers)
      if(fp.getValue().contains(value))
        return fp;
    return null;
  }
  
  public FeaturePair findQualifierKey(String key)
  {
    for(FeaturePair fp : qualifiers)
      if(fp.getKey().equals(key))
        return fp;
    return null;
  }
  
  public FeaturePair findQualifierKeyIgnoreCase(String key)
  {
    for(FeaturePair fp : qualifiers)
      if(fp.getKey().equalsIgnoreCase(key))
        return fp;
    return null;
  }
  
  public FeaturePair findQualifier(String key, String value)
  {
    for(FeaturePair fp : qualifiers)
      if(fp.getKey().equals(key) && fp.getValue().equals(value))
        return fp;
    return null;
  }
  
  public FeaturePair findQualifierIgnoreCase(String key, String value)
  {
    for(FeaturePair fp : qualifiers)
      if(fp.getKey().equalsIgnoreCase(key) && fp.getValue().equalsIgnoreCase(value))
        return fp;
    return null;
  }
  
  /**
   * The key must match exactly, while the value only needs to contain the given text; Entry uses
   * this for its Contains searches.
   */
  public FeaturePair findQualifierContains(String key, String value)
  {
    for(FeaturePair fp : qualifiers)
      if(fp.getKey().equals(key) && fp.getValue().contains(value))
        return fp;
    return null;
  }
  
  public String getKey()
  {
    return key;
  }

  public void setKey(String key)
  {
    this.key = key;
  }

  public Location getLocation()
  {
    return location;
  }

  public void setLocation(Location location)
  {
    this.location = location;
  }

  /**
   * The live list is returned, so callers can add qualifiers directly.
   */
  public List<FeaturePair> getQualifiers()
  {
    return qualifiers;
  }

  public void setQualifiers(List<FeaturePair> qualifiers)
  {
    this.qualifiers = qualifiers;
  }
}
