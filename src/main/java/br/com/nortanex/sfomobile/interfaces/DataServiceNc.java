/*
 * Declares the Retrofit API for non-conformity data: a GET that loads forms pending inspection for
 * some project ids, and POSTs that send evidence and a non-conformity form, each typed to return
 * the same model.
 */
package br.com.nortanex.sfomobile.interfaces;

import br.com.nortanex.sfomobile.model.nc.Evidencias;
import br.com.nortanex.sfomobile.model.nc.FichaVerificacaoNaoConformidadeModel;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface DataServiceNc {

    /**
     * Each id becomes its own projetoIds parameter, for example ?projetoIds=1&projetoIds=2.
     */
    @GET("getFichasPendentesInspecao")
    public Call<List<FichaVerificacaoNaoConformidadeModel>> buscarFichasNaoAvaliadas(@Query("projetoIds") List<Long> projetoIds);

    @POST("postEvidencias")
    public Call<Evidencias> criarEvidencias(@Body Evidencias ficha);

    @POST("postFichaVerificacaoNaoConformidade")
    public Call<FichaVerificacaoNaoConformidadeModel> criarNaoConformidade(@Body FichaVerificacaoNaoConformidadeModel ficha);
}
