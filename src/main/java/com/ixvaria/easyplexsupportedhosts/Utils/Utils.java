package com.ixvaria.easyplexsupportedhosts.Utils;

import com.ixvaria.easyplexsupportedhosts.Model.IxvaRiaSupportedHostsModel;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {
    private static final Pattern NUMBER = Pattern.compile("\\d+");

    public static void putModel(String url, String quality, ArrayList<IxvaRiaSupportedHostsModel> list) {
        IxvaRiaSupportedHostsModel model = new IxvaRiaSupportedHostsModel();
        model.setUrl(url);
        model.setQuality(quality);
        list.add(model);
    }

    /**
     * Orders the list by the number in each quality label, highest first ("1080p" before "720p");
     * labels without a number come last, in their original order.
     */
    public static ArrayList<IxvaRiaSupportedHostsModel> sortMe(ArrayList<IxvaRiaSupportedHostsModel> list) {
        list.sort(Comparator.comparingInt((IxvaRiaSupportedHostsModel model) -> qualityNumber(model.getQuality())).reversed());
        return list;
    }

    private static int qualityNumber(String quality) {
        Matcher matcher = NUMBER.matcher(quality == null ? "" : quality);
        return matcher.find() ? Integer.parseInt(matcher.group()) : -1;
    }
}
