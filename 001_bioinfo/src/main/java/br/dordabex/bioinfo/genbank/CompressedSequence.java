/*
 * Stores a nucleotide sequence packed four bases per byte, with two bits per base. setSequence
 * lowercases the text, packs a, c, g and t, and records any other character with its position in
 * gaps. getSequence and getSubSequence unpack the bits and then overwrite those positions through
 * restoreGaps. lengthSequence, not the array size, limits how many bases are read.
 */
package br.dordabex.bioinfo.genbank;

import java.util.ArrayList;
import java.util.List;

public class CompressedSequence extends Sequence
{
  /**
   * Base p sits in byte p/4 at bits 2*(p%4), lowest bits first.
   */
  static final byte a = 0;
  static final byte c = 1;
  static final byte g = 2;
  static final byte t = 3;
  private byte[] sequence;
  private int lengthSequence;
  /**
   * Characters other than a, c, g and t are listed here with their position. In the packed array
   * they are stored as 0 and are put back from this list when the bases are read.
   */
  private List<Gap> gaps = new ArrayList<>();

  public CompressedSequence()
  {
  }

  public CompressedSequence(String seq)
  {
    setSequence(seq);
  }

  @Override
  public String getSequence()
  {
    if (lengthSequence == 0)
    {
      return "";
    }
    StringBuilder sb = new StringBuilder(lengthSequence);
    byte[] aux = new byte[4];
    int i, j, tam = 0;
    for (i = 0; i < sequence.length; i++)
    {
      // "acgt" packs to 0xE4 and unpacks here as a, c, g, t; the mask 3 also drops the sign bits
      // kept by the shift.
      aux[0] = (byte) (sequence[i] & 3);
      aux[1] = (byte) ((sequence[i] >> 2) & 3);
      aux[2] = (byte) ((sequence[i] >> 4) & 3);
      aux[3] = (byte) ((sequence[i] >> 6) & 3);
      for (j = 0; j < 4; j++)
      {
        switch (aux[j])
        {
          case a:
            sb.append('a');
            break;
          case c:
            sb.append('c');
            break;
          case g:
            sb.append('g');
            break;
          case t:
            sb.append('t');
            break;
          default:
            break;
        }
        // Stopping at lengthSequence keeps the unused slots of the last byte, which read as 0,
        // from appearing as extra 'a' bases.
        if (++tam == lengthSequence)
        {
          return restoreGaps(sb, 0);
        }
      }
    }
    return restoreGaps(sb, 0);
  }

  @Override
  public String getSubSequence(int start, int end)
  {
    int tamanho = end - start;
    if (tamanho == 0)
    {
      return "";
    }
    // Example: start 5 and end 9 give byte 1 and offset 1; bases 5 to 7 come from byte 1 and base
    // 8 from byte 2, where tam reaches 4.
    int janStart = start / 4;
    int desloca = start % 4;
    StringBuilder sb = new StringBuilder(tamanho);
    byte[] aux = new byte[4];
    int i, j, tam = 0;
    int ind;
    aux[0] = (byte) (sequence[janStart] & 3);
    aux[1] = (byte) ((sequence[janStart] >> 2) & 3);
    aux[2] = (byte) ((sequence[janStart] >> 4) & 3);
    aux[3] = (byte) ((sequence[janStart] >> 6) & 3);
    for (i = desloca; i < 4; i++)
    {
      switch (aux[i])
      {
        case a:
          sb.append('a');
          break;
        case c:
          sb.append('c');
          break;
        case g:
          sb.append('g');
          break;
        case t:
          sb.append('t');
          break;
        default:
          break;
      }
      if(++tam == tamanho)
      {
        // Passing start makes a gap at position p land at index p - start of the result.
        return restoreGaps(sb, start);
      }
    }
    for (ind = janStart + 1; ind < sequence.length; ind++)
    {
      
      aux[0] = (byte) (sequence[ind] & 3);
      aux[1] = (byte) ((sequence[ind] >> 2) & 3);
      aux[2] = (byte) ((sequence[ind] >> 4) & 3);
      aux[3] = (byte) ((sequence[ind] >> 6) & 3);
      for (j = 0; j < 4; j++)
      {
        switch (aux[j])
        {
          case a:
            sb.append('a');
            break;
          case c:
            sb.append('c');
            break;
          case g:
            sb.append('g');
            break;
          case t:
            sb.append('t');
            break;
          default:
            break;
        }
        if(++tam == tamanho)
        {
          return restoreGaps(sb, start);
        }
      }
    }
    return sb.substring(desloca);
  }

  @Override
  public String getSubSequence(int start)
  {
    return getSubSequence(start, lengthSequence);
  }


  @Override
  public final void setSequence(String value)
  {
    lengthSequence = value.length();
    // Clearing gaps keeps positions from an earlier value out of the new one.
    gaps.clear();
    // The array gets length/4 + 1 bytes, so 8 bases get 3 bytes with one spare; an empty string
    // packs nothing and getSequence returns an empty string.
    int tamVetor = (lengthSequence / 4) + 1;
    int i, tam = lengthSequence;
    sequence = new byte[tamVetor];
    // Gap characters are saved after lowercasing, so an input "N" reads back as "n".
    value = value.toLowerCase();
    int ind = 0;
    for (i = 0; i < tam;)
    {
      byte val = 0;
      byte bas = 0;
      for (int j = 0; j < 4; j++)
      {
        char ch = value.charAt(i);
        switch (ch)
        {
          case 'a':
            val |= a << bas;
            break;
          case 'c':
            val |= c << bas;
            break;
          case 'g':
            val |= g << bas;
            break;
          case 't':
            val |= t << bas;
            break;
          default:
            // The slot stays 0, which is the code for a, and is overwritten from this entry when
            // the sequence is read.
            gaps.add(new Gap(i, ch));
            break;
        }
        bas += 2;
        if (++i == tam)
        {
          break;
        }
      }
      sequence[ind] = val;
      ind++;
      if (i == tam)
      {
        break;
      }
    }
  }

  @Override
  public int length()
  {
    return lengthSequence;
  }

  private String restoreGaps(StringBuilder sb, int start)
  {
    for (Gap gap : gaps)
    {
      if (gap.pos >= start && gap.pos - start < sb.length())
      {
        sb.setCharAt(gap.pos - start, gap.base);
      }
    }
    return sb.toString();
  }

 
  class Gap
  {
    int pos;
    char base;
    
    Gap(int pos, char c)
    {
      this.pos = pos;
      base = c;
    }
  }
}
