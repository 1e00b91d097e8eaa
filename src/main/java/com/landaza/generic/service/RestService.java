package com.landaza.generic.service;

import com.landaza.generic.model.CeMenuPage;
import com.landaza.generic.model.HomePageHeader;
import com.landaza.generic.model.InfoFlash;
import com.landaza.generic.model.LoginBody;
import com.landaza.generic.model.LoginResponse;
import com.landaza.generic.model.OrderResponse;
import com.landaza.generic.model.User;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * REST API access points
 */
public interface RestService {

    // Sign In
    @POST("login_check")
    public Call<LoginResponse> signIn(@Body LoginBody loginBody);

    // Home
    @GET("accueil.json")
    public Call<HomePageHeader> getHomePage(@Header("Authorization") String auth);

    // CE menu
    @GET("menu.json")
    Call<List<CeMenuPage>> getCeMenuPages(@Header("Authorization") String auth);

    // User profile
    @GET("infopersonnelles/{timestamp}.json")
    Call<List<User>> getUser(@Header("Authorization") String auth, @Path("timestamp") long timestamp);

    // List of orders
    @GET("commandes/elements/{elements}/page/{page}/timestamp/{timestamp}.json")
    public Call<OrderResponse> getOrder(@Header("Authorization") String auth, @Path("elements") int elements,
                                        @Path("page") int page, @Path("timestamp") long timestamp);

    // InfoFlash
    @GET("infoflash.json")
    public Call<List<InfoFlash>> getInfoFlashes(@Header("Authorization") String auth);

}
