/*
 * Callback that GenBankReader calls with a line count and ORIGIN text.
 */
package br.dordabex.bioinfo.genbank.io;

public interface GenbankReaderLineListener{
    public void bufferRead(int linha, String conteudo);
}
