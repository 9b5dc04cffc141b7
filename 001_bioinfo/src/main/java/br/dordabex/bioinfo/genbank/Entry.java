/*
 * Holds one parsed GenBank record: header fields, references, features and the sequence, plus
 * lookup methods over the features. Features and references start as empty linked lists. Sequence
 * text is wrapped in a StringSequence by either setSequence or setOrigin. The find methods scan
 * the features in list order and ask each Feature to match its qualifiers, and the findNext
 * variants continue from a feature the caller already holds.
 */
package br.dordabex.bioinfo.genbank;

import java.util.LinkedList;
import java.util.List;

public class Entry
{
  private Integer id = null;
  private Locus locus = null;
  private String definition;
  private String accession;
  private Version version = null;
  private String dbLink;
  private String keywords;
  /**
   * segmentNumber defaults to 0 and segmentText to "", so an entry without segment data still
   * returns non-null values.
   */
  private int segmentNumber = 0;
  private String segmentText = "";
  private Source source = null;
  private List<Reference> reference;
  private List<Feature> features = new LinkedList<>();
  private String comment;
  private String contig;
  private Sequence sequence;
  private String baseCount;
  private String nid;
  private String project;

  public Entry()
  {
    reference = new LinkedList<>();
  }
  
  public Locus getLocus()
  {
    return locus;
  }

  public void setLocus(Locus locus)
  {
    this.locus = locus;
  }

  public String getDefinition()
  {
    return definition;
  }

  public void setDefinition(String definition)
  {
    this.definition = definition;
  }

  public String getAccession()
  {
    return accession;
  }

  public void setAccession(String accession)
  {
    this.accession = accession;
  }

  public Version getVersion()
  {
    return version;
  }

  public void setVersion(Version version)
  {
    this.version = version;
  }

  public String getDbLink()
  {
    return dbLink;
  }

  public void setDbLink(String dbLink)
  {
    this.dbLink = dbLink;
  }

  public String getKeywords()
  {
    return keywords;
  }

  public void setKeywords(String keywords)
  {
    this.keywords = keywords;
  }

  public int getSegmentNumber()
  {
    return segmentNumber;
  }

  public void setSegmentNumber(int segmentNumber)
  {
    this.segmentNumber = segmentNumber;
  }

  public String getSegmentText()
  {
    return segmentText;
  }

  public void setSegmentText(String segmentText)
  {
    this.segmentText = segmentText;
  }

  public Source getSource()
  {
    return source;
  }

  public void setSource(Source source)
  {
    this.source = source;
  }

  /**
   * The live list is returned, so changes made by the caller affect this entry.
   */
  public List<Reference> getReference()
  {
    return reference;
  }

  public void setReference(List<Reference> reference)
  {
    this.reference = reference;
  }

  /**
   * Appends to whatever list is current, including one passed to setReference; that call replaces
   * the constructor's list.
   */
  public void addReference(Reference ref)
  {
    reference.add(ref);
  }

  public String getComment()
  {
    return comment;
  }

  public void setComment(String comment)
  {
    this.comment = comment;
  }

  public String getContig()
  {
    return contig;
  }

  public void setContig(String contig)
  {
    this.contig = contig;
  }

  public Sequence getSequence()
  {
    return sequence;
  }

  /**
   * setSequence and setOrigin both replace any earlier sequence with a new StringSequence built
   * from the text.
   */
  public void setSequence(String sequence)
  {
    this.sequence = new StringSequence(sequence);
  }

  public void setOrigin(String sequence)
  {
    this.sequence = new StringSequence(sequence);
  }

  /**
   * Returns the text of the stored sequence; when no sequence has been set, sequence is null and
   * this call throws NullPointerException.
   */
  public String getOrigin()
  {
    return sequence.getSequence();
  }
  
  public List<Feature> getFeatures()
  {
    return features;
  }

  public void setFeatures(List<Feature> features)
  {
    this.features = features;
  }
  
  public String getBaseCount()
  {
    return baseCount;
  }

  public void setBaseCount(String baseCount)
  {
    this.baseCount = baseCount;
  }

  public String getNid()
  {
    return nid;
  }

  public void setNid(String nid)
  {
    this.nid = nid;
  }

  public String getProject()
  {
    return project;
  }

  public void setProject(String project)
  {
    this.project = project;
  }

  public Integer getId()
  {
    return id;
  }

  public void setId(Integer id)
  {
    this.id = id;
  }

  /**
   * Matches on the qualifier value alone, with exact equals and whatever the key; returns the
   * first feature in list order, or null.
   */
  public Feature findFeature(String qualifierValue)
  {
    for(Feature f : features)
    {
      if(f.findQualifier(qualifierValue) != null)
        return f;
    }
    return null;
  }

  /**
   * The given feature is located by identity, not equals. The scan starts just after that feature,
   * so a caller can pass each match back to get the next one. If it is not in the list, the result
   * is null.
   */
  public Feature findNextFeature(Feature feature,String qualifierValue)
  {
    int i = 0;
    // i stops at the index of the given feature, or at size when it is absent, and the increment
    // then moves past that position.
    while(i<features.size() && features.get(i) != feature)
      i++;
    i++;
    while(i<features.size())
    {
      Feature f = features.get(i);
      if(f.findQualifier(qualifierValue) != null)
        return f;
      i++;
    }
    return null;
  }

  /**
   * Both the key and the value must equal a qualifier's key and value exactly.
   */
  public Feature findFeature(String qualifierKey,String qualifierValue)
  {
    for(Feature f : features)
    {
      if(f.findQualifier(qualifierKey,qualifierValue) != null)
        return f;
    }
    return null;
    }

  /**
   * Same walk as findNextFeature(Feature, String), but matching both key and value.
   */
  public Feature findNextFeature(Feature feature,String qualifierKey, String qualifierValue)
  {
    int i = 0;
    while(i<features.size() && features.get(i) != feature)
      i++;
    i++;
    while(i<features.size())
    {
      Feature f = features.get(i);
      if(f.findQualifier(qualifierKey,qualifierValue) != null)
        return f;
      i++;
    }
    return null;
  }

  /**
   * The key must be equal, while the qualifier value only needs to contain qualifierValue, so
   * "kinase" matches "protein kinase A".
   */
  public Feature findFeatureContains(String qualifierKey,String qualifierValue)
  {
    for(Feature f : features)
    {
      if(f.findQualifierContains(qualifierKey,qualifierValue) != null)
        return f;
    }
    return null;
  }

  /**
   * Resumes after the given feature with the same test as findFeatureContains: the key must be
   * equal and the value must contain the text.
   */
  public Feature findNextFeatureContains(Feature feature,String qualifierKey,String qualifierValue)
  {
    int i = 0;
    while(i<features.size() && features.get(i) != feature)
      i++;
    i++;
    while(i<features.size())
    {
      Feature f = features.get(i);
      if(f.findQualifierContains(qualifierKey,qualifierValue) != null)
        return f;
      i++;
    }
    return null;
  }
  
  
  
  
}
