package lanmelia.ignrando.APIS.weTrek.Models;

import com.google.gson.annotations.SerializedName;

/**
 * weTrek answer whose payload is in "data".
 */
public class WT_BaseResponse<T> {
    @SerializedName("data")
    private T data;

    public T getData() {
        return data;
    }
}
