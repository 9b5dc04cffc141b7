/*
 * Holds a sequence as the bytes of a String, encoded and decoded with the platform default
 * charset; substrings are copied byte ranges turned back into Strings.
 */
package br.dordabex.bioinfo.genbank;

import java.util.Arrays;

public class ByteArraySequence extends Sequence
{
  private byte[] sequence;

  public ByteArraySequence()
  {
  }

  public ByteArraySequence(String seq)
  {
    setSequence(seq);
  }

  @Override
  public String getSequence()
  {
    return new String(sequence);
  }

  @Override
  public String getSubSequence(int start, int end)
  {
    return new String(Arrays.copyOfRange(sequence, start, end));
  }

  @Override
  public String getSubSequence(int start)
  {
    return new String(Arrays.copyOfRange(sequence, start, sequence.length));
  }

  @Override
  public void setSequence(String value)
  {
    // A null value is ignored and the previous bytes are kept.
    if (value == null)
    {
      return;
    }
    sequence = value.getBytes();
  }

  @Override
  public int length()
  {
    return sequence.length;
  }
}
