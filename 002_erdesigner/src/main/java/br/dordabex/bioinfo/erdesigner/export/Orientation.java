package br.dordabex.bioinfo.erdesigner.export;

/** Orientação da página de um formato padronizado; paisagem troca largura e altura. */
public enum Orientation {

    PORTRAIT,
    LANDSCAPE
}
