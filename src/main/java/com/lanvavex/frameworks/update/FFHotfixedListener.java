package com.lanvavex.frameworks.update;

public interface FFHotfixedListener {
    void onTellVersion(String version);
    void onDownLoad(String url, int had_download, int all_zip_size, long cps_size);
    void onUnZip(String file_name, int had_unzip, int all_pack_size);
    void onChangeState(UpdateListener.UpdateState status_code, int proc);
    void onTaskEnd(boolean is_success, String err_tip, boolean has_updated);
}
