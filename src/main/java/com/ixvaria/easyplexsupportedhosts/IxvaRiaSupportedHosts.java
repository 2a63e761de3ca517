package com.ixvaria.easyplexsupportedhosts;

import com.ixvaria.easyplexsupportedhosts.Model.IxvaRiaSupportedHostsModel;

import java.util.ArrayList;

/**
 * Entry point of the host resolvers in Sites: each fetch reports through OnTaskCompleted.
 */
public class IxvaRiaSupportedHosts {

    public interface OnTaskCompleted {
        /**
         * multipleQualities is false for a single stream and true for several.
         */
        void onTaskCompleted(ArrayList<IxvaRiaSupportedHostsModel> list, boolean multipleQualities);

        void onError();
    }
}
