/*
 * Declares the Retrofit API for FVS data. One GET loads filiais for a set of client ids, and four
 * POSTs send item answers, generic item answers, photos and form answers as request bodies. Each
 * method returns a Call that only reaches the server when the caller runs execute or enqueue.
 */
package br.com.nortanex.sfomobile.interfaces;

import br.com.nortanex.sfomobile.model.fvs.Filiais;
import br.com.nortanex.sfomobile.model.fvs.Fotos;
import br.com.nortanex.sfomobile.model.fvs.ItensGenericosRespostas;
import br.com.nortanex.sfomobile.model.fvs.ItensRespostas;
import br.com.nortanex.sfomobile.model.fvs.RespostasFicha;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface DataServiceFvs {
    /**
     * Retrofit repeats the query key for each element, so ids 3 and 7 give
     * ?clienteIds=3&clienteIds=7, and an empty list sends no clienteIds at all.
     */
    @GET("filiais")
    public Call<List<Filiais>> buscarFiliais(@Query("clienteIds") List<Long> clienteIds);

    @POST("postRespItens")
    public Call<ItensRespostas> salvarItensRespostas(@Body ItensRespostas itensRespostas);

    @POST("postRespItensGen")
    public Call<ItensGenericosRespostas> salvarRespostaItensGenericos(@Body ItensGenericosRespostas itensGenericosRespostas);

    @POST("fotos")
    public Call<Fotos> salvarFotos(@Body Fotos fotos);

    @POST("postRespFichas")
    public Call<RespostasFicha> salvarRespostasFicha(@Body RespostasFicha respostasFicha);
}
