/*
 * Feeds a result into HistoryViewModel.updateItems together with the flag fixed at construction.
 * Kinds 0 and 2 receive the list itself. Kind 1 and every other kind receive a Throwable, which is
 * ignored and replaced by an empty list, so a failed load clears the shown items instead of
 * keeping the old ones.
 */
package app.history;

import com.fennodex.sensordata.ui.history.HistoryViewModel;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public final class HistoryListConsumer implements Consumer {
    public final int kind;
    public final HistoryViewModel viewModel;
    public final boolean flag;

    public HistoryListConsumer(HistoryViewModel viewModel, boolean flag, int kind) {
        this.kind = kind;
        this.viewModel = viewModel;
        this.flag = flag;
    }

    @Override
    public final void accept(Object obj) {
        int kind = this.kind;
        boolean flag = this.flag;
        HistoryViewModel viewModel = this.viewModel;
        switch (kind) {
            case 0:
                viewModel.updateItems((List) obj, flag);
                return;
            case 1:
                Throwable th = (Throwable) obj;
                viewModel.getClass();
                viewModel.updateItems(new ArrayList(), flag);
                return;
            case 2:
                viewModel.updateItems((List) obj, flag);
                return;
            default:
                Throwable th2 = (Throwable) obj;
                viewModel.getClass();
                viewModel.updateItems(new ArrayList(), flag);
                return;
        }
    }
}
