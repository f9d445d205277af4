/*
 * Status-result operation that sends one fitness DataSet to the history service of the connected
 * fitness client.
 */
package unnamed;

import android.os.RemoteException;

import com.google.android.gms.fitness.data.DataSet;

public final class InsertDataSetOperation extends StatusResultAdapter {
    public final DataSet dataSet;
    public final boolean flag;

    public InsertDataSetOperation(HistoryApiImpl historyApi, ClientContext clientContext, DataSet dataSet, boolean z) {
        super(clientContext);
        this.dataSet = dataSet;
        this.flag = false;
    }

    /**
     * The client must be a FitnessClient; the StatusCallback built on this operation carries the
     * service's result back here.
     */
    @Override
    public final void execute(ApiClientSpec.AnyClient client) throws RemoteException {
        ((HistoryService) ((FitnessClient) client).getService()).insertData(new InsertRequest(this.dataSet, new StatusCallback(this), false));
    }
}
