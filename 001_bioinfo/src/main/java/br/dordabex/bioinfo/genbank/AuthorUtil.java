/*
 * Turns free-text author lists into Author objects and rewrites single names into "Surname,I.I."
 * form. getAuthors replaces the "and" connectors with commas and removes all whitespace. It then
 * reads the text as alternating surname and initials fields split on commas, and pairs each two
 * fields into one Author name. padronizaNome handles one name at a time and does not depend on
 * getAuthors; neither keeps state between calls.
 */
package br.dordabex.bioinfo.genbank;

import java.util.ArrayList;
import java.util.List;

public class AuthorUtil
{
  /**
   * The surname is the text before the last comma or, when there is no comma, the last
   * space-separated word; the rest supplies the initials. Example: "joao pedro SILVA" gives
   * surname "SILVA" and names "joao pedro", and the result is "Silva,J.P.". Null returns null, and
   * a single word with no comma or space comes back trimmed and unchanged.
   */
  public static String padronizaNome(String nome)
  {
    if (nome == null) return null;
    String lastName = "";
    String names = "";
    int posVirgula = nome.lastIndexOf(",");
    if (posVirgula > -1)
    {
      // A trailing comma, as in "Silva,", is dropped and the rest is processed again, so "Silva,"
      // returns "Silva".
      if (nome.substring(posVirgula + 1).trim().length() < 1)
      {
        return padronizaNome(nome.substring(0, posVirgula));
      }
      lastName = nome.substring(0, posVirgula);
      names = nome.substring(posVirgula + 1);
    }
    else
    {
      String aux = nome.trim();
      int posEspaco = aux.lastIndexOf(" ");
      if (posEspaco > -1)
      {
        lastName = aux.substring(posEspaco + 1);
        names = aux.substring(0, posEspaco);
      }
      else return aux;
    }
    StringBuilder namesResult = new StringBuilder();
    boolean primeiraLetra = true;
    // One initial comes from the first letter of each run of letters, so dots, hyphens and spaces
    // each start a new run: "J.-F." gives "J.F.".
    for (int i = 0; i < names.length(); i++)
    {
      if (Character.isLetter(names.charAt(i)) && primeiraLetra)
      {
        namesResult.append(Character.toUpperCase(names.charAt(i)));
        namesResult.append(".");
        primeiraLetra = false;
      }
      else
      {
        primeiraLetra = !Character.isLetter(names.charAt(i));
      }
    }
    // Only the first character of the surname is upper-cased and the rest are lowered, so "VAN
    // DORT" becomes "Van dort".
    char[] letras = lastName.trim().toLowerCase().toCharArray();
    if (letras.length > 0)
    {
      letras[0] = Character.toUpperCase(letras[0]);
      lastName = new String(letras);
    }
    return String.format("%s,%s", lastName, namesResult.toString());
  }
  
  /**
   * Each Author is named "surname, initials". Example: the replacements turn "Radley,C. and
   * Sutter,T." into "Radley,C.,Sutter,T.", which gives "Radley, C." and "Sutter, T.". Because all
   * whitespace is removed, "Du Pellow,P." yields "DuPellow, P.". An empty string gives an empty
   * list, and textList must not be null.
   */
  public static List<Author> getAuthors(String textList)
  {
    String txtOrig = textList;
    List<Author> lista = new ArrayList<>();
    // These three patterns catch "and" with one or more spaces or line breaks on either side and
    // turn it into a comma separator before whitespace is stripped.
    textList = textList.replaceAll(" and ", ", ");
    textList = textList.replaceAll(" and\\s+", ", ");
    textList = textList.replaceAll("\\s+and ", ", ");
    textList = textList.replaceAll("\\s+", "");
    while (textList.length() > 0)
    {
      int posVirg = textList.indexOf(",");
      if (posVirg > -1)
      {
        String sobre = textList.substring(0, posVirg);
        // The surname and its comma are consumed first, and the next comma then ends the initials
        // field.
        textList = textList.substring(posVirg + 1);
        posVirg = textList.indexOf(",");
        if (posVirg > -1)
        {
          String nome = textList.substring(0, posVirg);
          textList = textList.substring(posVirg + 1);
          Author a = new Author ();
          a.setName(String.format("%s, %s", sobre, nome));
          lista.add(a);
        }
        else
        {
          // A last surname with no comma after it takes all of the remaining text as its initials,
          // and the loop then ends.
          Author a = new Author ();
          a.setName(String.format("%s, %s", sobre, textList));
          lista.add(a);
          textList = "";
        }
      }
      else
      {
        // When the remaining text holds no comma, it is added as one name; a whole input with no
        // comma keeps its spaces. "proscience" in any case is stored as "Proscience".
        if("proscience".equalsIgnoreCase(txtOrig))
        {
          Author a = new Author ();
          a.setName("Proscience");
          lista.add(a);
        }
        else
        {
          Author a = new Author ();
          a.setName(lista.isEmpty() ? txtOrig : textList);
          lista.add(a);
        }
        break;
      }
    }
    return lista;
  }
  
  /**
   * Console driver that parses the sample strings from index 3 onward with getAuthors and prints
   * each name under a header showing the array index.
   */
  public static void main(String[] args)
  {
    String[] s = new String[9];
    s[0] = "Almora,F.O., Brenfeld,R.A., Castrell,R., Dovane,L.M., Erlind,R.A.,            Farrow,N.B., Galvor,M.A., Hestley,M.H.P., Ivorsen,E.C.,            Jantry,M., Kellow,H.M.F., Lunford,R.O., Morvath,C.A.,            Norby-Quell,M.L., Orwick,H., Pemberly,L.G.E., Quarran,M.I.M.,            Rusk,L.R., Selwyn,O.M.N., Tarrow,E., Ulvane,F.G.,            Varden,V.A., Wexley,D.R., Yarrow,R.J., Zelner,L.S., Ashcombe,L.M.O.,            Blakemoor,R.R., Corliss,L.C., van Dort Merriman,J.L., Dunmore,A.N.G.,            Elsworth,B.P., Fenwick,H., Garrity,A., Holbrook,G., Inglis,M.C.,            Jessop,L.S., Kimball,C.C.T., Lathrop,N.M.R., Marlow-Fenn,C.,            Nettle,L.P., Oakes,M.P., Pruett,S., Quill-Rasmor,V., Redfern,V.P.,            Stanwick,S.M., Tolver-Orlin,M.A., Upworth,N.K., Vantell,M.F.,            Wrenfield,C.E.C., Yelland,N.A.B., Zorbin,J.A., Abernath,E.V.,            Bellamy,L.F.P., Bellamy-Crane,L., Caldwell,F.G.S., Dresner,C.,            Eastham,A.J., Eastham,S.M.A.P., Fairbank,R.T., Gorman,H.J.O.,            Halvers,E.M.S.F., Ilsley,L.U., Jorvik,C.L.M.S.C., Jorvik,S.N.,            Kestrel,K., Linwood,D., Merriman,A.G., Norcross,R.C.G., Orlin,M.A.M.,            Penrose,E.M., Quimby,M.B.R., Rowntree,M., Sallow-Tibbs,M.Z.,            Thornbury,E.K., Underhill,R.A., Vickers,J.S., Whitlock,J.I.,            Wyle-Barrow,L.A., Yardley,M.A.E., Ziegner,V.A., Ambler,M.A. and              Penrose,E.M.";
    s[1] = "Ashby,S., Brockett,A., Carraway,A., Delmont,J.-F., Everly,D.,"
            + "Fitch,L., Grantham,S., Hollis,A.C., Irwin,J.C., Jarvis,C., Kingsley,R.,"
            + "Lowell,F., Mayhew,M., Nash,L., Ogden,N., Prescott,N., Quinlan,R.,"
            + "Radley,C. and Sutter,T.";
    s[2] = "Ashby,S., Brockett,A., Carraway,A., Delmont,J.-F., Everly,D.,"
            + "Fitch,L., Grantham,S., Hollis,A.C., Irwin,J.C., Jarvis,C., Kingsley,R.,"
            + "Lowell,F., Mayhew,M., Nash,L., Ogden,N., Prescott,N., Quinlan,R.,"
            + "Radley,C. and Sutter,T.";
    s[3] = "Tremont,C.T., Upham,K.B., Vossler,Y.S., Westcott,M.H., Upham,K.T., Yorke,S.,"
            + "Yorke,T. and Zimmer,H.";
    s[4] = "Aldous,N., Bramwell,T., Cobbett,H., Dorrance,S. and Zimmer,H.";
    s[5] = "Elmore,S., Bramwell,T., Aldous,N., Upham,K.B., Tremont,C.T., Cobbett,H."
            + " and Zimmer,H.";
    s[6] = "Upham,K.B., Du Pellow,P., Bramwell,T., Tremont,C.T., Yorke,S., Yorke,T.,"
            + "Fairleigh,T., Garland,M., Hadley,S., Ingram,D.M., Jellicoe,F.Z.,"
            + "Kershaw,G.B., Lindell,B., Montague,T.T., Northam,D.W., O'Brannan,W.,"
            + "Pickering,J.D., Quayle,D., Rushworth,D., Stallard,M. and Zimmer,H.";
    s[7] = "Yorke,S., Bramwell,T., Upham,K.B., Yorke,T., Tremont,C.T., Tilbury,H.,"
            + "Upshaw,S., Vane,T. and Zimmer,H.";
    s[8] = "Upham,K.B., Bramwell,T., Fairleigh,T. and Zimmer,H.";
    for(int i = 3; i<s.length; i++)
    {
      System.out.println ("\n\n"+i+"\n\n");
      List<Author> aut = AuthorUtil.getAuthors(s[i]);
      for(Author a : aut)
      {
        System.out.println(a.getName());
      }
      
    }
  }
}
