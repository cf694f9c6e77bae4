/*
 * Joins the favorites fetch and the mine fetch, and holds the context and callback for whichever
 * finishes last.
 */
package lanmelia.ignrando.objects;

import android.content.Context;

import lanmelia.ignrando.APIS.IGN.Models.Client.ClientObject;
import lanmelia.ignrando.DB.DB_Favorite;

public class FetchResult {
    Boolean FavResult=null;
    Boolean MineResult=null;
    ClientObject objFav;
    ClientObject objMine;

    final Context ctx;

    public DB_Favorite.OnSyncResult getCb() {
        return cb;
    }

    public Context getCtx() {
        return ctx;
    }

    final DB_Favorite.OnSyncResult cb;
    public FetchResult(Context ctx, DB_Favorite.OnSyncResult cb){
        this.ctx=ctx;
        this.cb=cb;
    }
    public Boolean getFavResult() {
        return FavResult;
    }
    public Boolean getMineResult() {
        return MineResult;
    }

    public ClientObject getObjFav() {
        return objFav;
    }

    public ClientObject getObjMine() {
        return objMine;
    }

    /**
     * A null Boolean means that side has not reported yet. With one call per side, only the second
     * call returns true.
     */
    public synchronized boolean setResult(boolean fav, boolean result, ClientObject obj) {
        if(fav){
            FavResult = result;
            objFav = obj;
            return MineResult!=null;
        }else{
            MineResult=result;
            objMine = obj;
            return FavResult!=null;
        }
    }

}
