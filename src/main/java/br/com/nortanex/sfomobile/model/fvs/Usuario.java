package br.com.nortanex.sfomobile.model.fvs;

import java.io.Serializable;

/**
 * The technician signed in at the SGP server. situacao 1 means the user is blocked.
 */
public class Usuario implements Serializable {

    private long id;
    private String nome;
    private int situacao;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public int getSituacao() {
        return situacao;
    }

    public void setSituacao(int situacao) {
        this.situacao = situacao;
    }
}
