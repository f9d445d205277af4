// Stands in for Google Fit (com.google.android.gms.fitness, play-services-fitness), which no registry
// here serves: only the classes and members the app calls.
// Keeps the data sets it is sent and completes each insert at once.
package com.google.android.gms.fitness;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public class HistoryClient {

    public static final List<DataSet> inserted = new ArrayList<>();

    private final GoogleSignInAccount account;

    HistoryClient(GoogleSignInAccount account) {
        this.account = account;
    }

    public Task<Void> insertData(DataSet dataSet) {
        synchronized (inserted) {
            inserted.add(dataSet);
        }
        return Tasks.forResult(null);
    }
}
