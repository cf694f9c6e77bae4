/*
 * Sorts the visible positions of a response by client name, stores them in
 * IGNConfiguration.followingClients, and then forwards the response or failure to the wrapped
 * callback.
 */
package lanmelia.ignrando.APIS.IGN.Controllers;

import java.util.Arrays;
import java.util.Comparator;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import lanmelia.ignrando.APIS.IGN.IGNConfiguration;
import lanmelia.ignrando.APIS.IGN.Models.Client.PositionPartageVisible;

class FollowingSortCallback implements Callback<PositionPartageVisible> {
    final Callback callback;

    FollowingSortCallback(final Client client, final Callback callback) {
        this.callback = callback;
    }
    @Override
    public void onResponse(Call<PositionPartageVisible> call, Response<PositionPartageVisible> response) {
        // Retrofit supplies a body only for successful responses, so failed calls leave
        // followingClients as it was.
        if(response.body() != null) {
            PositionPartageVisible.PositionVisible[] array = response.body().getPositions();
            if(array != null && array.length > 0) {
                // Sorts in place with String.compareTo, which is case-sensitive: a name starting
                // with "Z" comes before one starting with "a", because uppercase code units are
                // smaller.
                Arrays.sort(array, new Comparator<PositionPartageVisible.PositionVisible>() {
                    @Override
                    public int compare(PositionPartageVisible.PositionVisible o1, PositionPartageVisible.PositionVisible o2) {
                        return o1.getClientName().compareTo(o2.getClientName());
                    }
                });
            }
            // A null or empty array is stored as is, so readers of followingClients must handle
            // both.
            IGNConfiguration.followingClients = array;
        }
        callback.onResponse(call, response);
    }

    @Override
    public void onFailure(Call<PositionPartageVisible> call, Throwable t) {
        callback.onFailure(call, t);
    }
}
