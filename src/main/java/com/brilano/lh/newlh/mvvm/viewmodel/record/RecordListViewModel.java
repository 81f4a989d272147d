/*
 * Groups stored basal temperature notes and LH test reports by menstrual cycle for two record
 * lists. loadBbtData and loadTestData each build their list inside Observable.create on the
 * provider's io scheduler and deliver it on the ui scheduler to an inner observer. That observer
 * sets a flag LiveData and, when items exist, the matching data LiveData. Each flag is true only
 * for a non-empty result, so it also serves as a has-data indicator.
 */
package com.brilano.lh.newlh.mvvm.viewmodel.record;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.brilano.lh.R;
import com.brilano.lh.newlh.home.adapter.bbt.BBTInnerItem;
import com.brilano.lh.newlh.home.adapter.bbt.BBTItem;
import com.brilano.lh.newlh.home.adapter.test.TestInnerItem;
import com.brilano.lh.newlh.home.adapter.test.TestItem;
import com.brilano.lh.newlh.item.CalendarCycleItem;
import com.brilano.lh.newlh.item.NoteItem;
import com.brilano.lh.newlh.item.ReportItem;
import com.brilano.lh.newlh.mvvm.viewmodel.base.BaseViewModel;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import scheduler.SchedulerProvider;

public class RecordListViewModel extends BaseViewModel {

    private SchedulerProvider rxProvider;
    private String tag = this.getClass().getSimpleName();

    private MutableLiveData<Boolean> mainLoading = new MutableLiveData<>();

    /**
     * List of per-cycle BBTItems. It is updated only for a non-empty result, so an empty build
     * leaves the previous list in place.
     */
    private MutableLiveData<ArrayList> bbtData = new MutableLiveData<>();

    /**
     * Set to false for an empty result, and to true just before a non-empty list is published.
     */
    private MutableLiveData<Boolean> bbtLoading = new MutableLiveData<>();

    private MutableLiveData<Boolean> testLoading = new MutableLiveData<>();

    private MutableLiveData<ArrayList> testData = new MutableLiveData<>();

    public RecordListViewModel(Application application, SchedulerProvider rxProvider) {
        super(application);
        this.rxProvider = rxProvider;
    }

    public LiveData getTestLoading(){
        return testLoading;
    }

    public LiveData getTestData(){
        return testData;
    }

    public LiveData getBbtLoading(){
        return bbtLoading;
    }

    public LiveData getBbtData(){
        return bbtData;
    }

    /**
     * The lists passed in are read, and noteItemList is changed, on the io scheduler, so callers
     * that keep using these lists share them with that background work.
     */
    public void loadBbtData(List<CalendarCycleItem> calendarCycleItemList,
                            List<NoteItem> noteItemList,
                            boolean isCelsius){
        Observable.create(emitter -> buildBbtItems(calendarCycleItemList,noteItemList,isCelsius,emitter))
                .subscribeOn(rxProvider.io())
                .observeOn(rxProvider.ui())
                .subscribe(new BbtListObserver());
    }

    /**
     * Visits the cycles from the last index down, moves matching notes out of noteItemList into
     * BBTInnerItems, and emits one list of BBTItems, each keyed by its cycle's start day.
     */
    private void buildBbtItems(List<CalendarCycleItem> calendarCycleItemList,
                               List<NoteItem> noteItemList,
                               boolean isCelsius, ObservableEmitter emitter){
        ArrayList<BBTItem> bbtItemList = new ArrayList();

        for (int cycleIndex = calendarCycleItemList.size() - 1 ;cycleIndex >= 0; cycleIndex--){
            CalendarCycleItem ccItem = calendarCycleItemList.get(cycleIndex);
            long perStartDay = ccItem.getPerStartDay();
            long perEndDay =  ccItem.getPerEndDay();

            ArrayList<BBTInnerItem> bbtInnerItemList = new ArrayList();
            boolean isBBTItemAdd = false;
            //Load BbtData
            for(int noteIndex = noteItemList.size() - 1; noteIndex > 0 ;noteIndex--){

                NoteItem noteItem = noteItemList.get(noteIndex);
                long createTime = noteItem.getDate();
                double bbt = Double.valueOf(noteItem.getBbt());

                if( createTime >= perStartDay && createTime <= perEndDay){
                    // Notes inside a cycle that have a zero temperature are neither shown nor
                    // removed.
                    if(bbt != 0){
                        String unit = isCelsius ? mApplication.getString(R.string.common_temp_c) : mApplication.getString(R.string.common_temp_f);
                        if(!isCelsius){
                            // Converts the stored value from Celsius to Fahrenheit before
                            // formatting: 36.5 * 9 / 5 + 32 = 97.7, shown as "97.70" followed by
                            // the unit string.
                            bbt = bbt * 9/5 + 32;
                        }
                        bbtInnerItemList.add(new BBTInnerItem(String.format(Locale.ROOT,"%.2f",bbt) + unit, createTime));
                        noteItemList.remove(noteIndex);
                        isBBTItemAdd = true;
                    }
                }else if (cycleIndex == calendarCycleItemList.size() - 1 && bbt != 0 && createTime > perEndDay){
                    String unit = isCelsius ? mApplication.getString(R.string.common_temp_c) : mApplication.getString(R.string.common_temp_f);
                    if(!isCelsius){
                        bbt = bbt * 9/5 + 32;
                    }
                    bbtInnerItemList.add(new BBTInnerItem(String.format(Locale.ROOT,"%.2f",bbt) + unit, createTime));
                    noteItemList.remove(noteIndex);
                    isBBTItemAdd = true;
                }

            }

            //only add cycles that have data
            if( isBBTItemAdd ){
                // Cycles with no temperature readings are left out, so the list can hold fewer
                // entries than there are cycles.
                bbtItemList.add(new BBTItem(perStartDay,bbtInnerItemList));
            }

        }

        // Only onNext is emitted here; the observer completes itself after handling the list.
        emitter.onNext(bbtItemList);

    }

    /**
     * Receives the built list on the ui scheduler and updates the two BBT LiveData fields; its
     * subscribe, complete and error hooks do nothing.
     */
    class BbtListObserver extends BaseObserver{

        @Override
        protected void onNextBase(Object value) {
            handleBbtList((ArrayList) value);

        }

        protected void handleBbtList(ArrayList list){
            if(list == null || list.size() == 0){
                RecordListViewModel.this.bbtLoading.setValue(false);
            }else{
                RecordListViewModel.this.bbtLoading.setValue(true);
                RecordListViewModel.this.bbtData.setValue(list);
            }
            // Called here because the Observable created in loadBbtData never signals completion
            // on its own.
            onComplete();
        }
        @Override
        protected void onSubscribeBase(Disposable d) {

        }

        @Override
        protected void onCompleteBase() {

        }

        @Override
        protected void onErrorBase(Throwable e) {

        }
    }

    /**
     * Builds the LH test list in the background in the same way as loadBbtData; reportItemList is
     * changed while the list is built.
     */
    public void loadTestData(List<CalendarCycleItem> calendarCycleItemList,
                             List<ReportItem> reportItemList){
        Observable.create(emitter -> buildTestItems(calendarCycleItemList,reportItemList,emitter))
                .subscribeOn(rxProvider.io())
                .observeOn(rxProvider.ui())
                .subscribe(new TestListObserver());
    }

    /**
     * Groups reports the same way buildBbtItems groups notes. Each report whose creation time
     * falls in a cycle becomes a TestInnerItem holding its modify status, time and ratio, and is
     * removed from reportItemList. Unlike notes, reports are kept whatever their value.
     */
    private static void buildTestItems(List<CalendarCycleItem> calendarCycleItemList, List<ReportItem> reportItemList, ObservableEmitter emitter){
        ArrayList<TestItem> testItemList = new ArrayList();

        for (int cycleIndex = calendarCycleItemList.size() - 1 ;cycleIndex > 0; cycleIndex--){
            CalendarCycleItem ccItem = calendarCycleItemList.get(cycleIndex);
            long perStartDay = ccItem.getPerStartDay();
            long perEndDay =  ccItem.getPerEndDay();

            boolean isItemAdd = false;

            ArrayList<TestInnerItem> testInnerItemList = new ArrayList();

            //Load lhData
            for(int repIndex = reportItemList.size() - 1; repIndex >= 0; repIndex-- ){
                ReportItem repItem = reportItemList.get(repIndex);
                long createTime = repItem.getCreateTime();
                int modifyStatus = repItem.getModifyStatus();
                // A ratio that is not numeric throws here, inside Observable.create, so the error
                // goes to the observer and no list is emitted.
                float ratio = Float.valueOf(repItem.getgRatio());
                if(createTime >= perStartDay && createTime <= perEndDay ){
                    testInnerItemList.add(new TestInnerItem(modifyStatus,createTime,ratio));
                    reportItemList.remove(repIndex);
                    isItemAdd = true;
                }else if (cycleIndex == calendarCycleItemList.size() - 1 && createTime > perEndDay){
                    testInnerItemList.add(new TestInnerItem(modifyStatus,createTime,ratio));
                    reportItemList.remove(repIndex);
                    isItemAdd = true;
                }
            }

            if(isItemAdd){
                testItemList.add(new TestItem(perStartDay,testInnerItemList));
            }

        }

        emitter.onNext(testItemList);

    }

    /**
     * Mirrors BbtListObserver for testLoading and testData.
     */
    class TestListObserver extends BaseObserver{

        @Override
        protected void onNextBase(Object value) {
            handleTestList((ArrayList) value);
        }

        protected void handleTestList(ArrayList list){
            if(list == null || list.size() == 0){
                RecordListViewModel.this.testLoading.setValue(false);
            }else{
                RecordListViewModel.this.testLoading.setValue(true);
                RecordListViewModel.this.testData.setValue(list);
            }
            // Completes the observer explicitly, since buildTestItems only calls onNext.
            onComplete();
        }
        @Override
        protected void onSubscribeBase(Disposable d) {

        }

        @Override
        protected void onCompleteBase() {

        }

        @Override
        protected void onErrorBase(Throwable e) {

        }
    }

}
