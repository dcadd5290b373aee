/*
 * Shows the saved reminders in a list and, while it is in front, keeps the app's Bluetooth link to
 * the vehicle open. onCreate loads rows from ReminderDatabase into a ReminderAdapter and wires the
 * header and footer navigation. One second later it sends a checksummed request frame.
 * createConnection attaches a BluetoothWorker, whose onDataReceived turns each packet into a bit
 * string; the handle methods match that string by length and first byte and save fields to
 * preferences. mLeaving is set before every in-app navigation, so onDestroy drops the connection
 * only when the screen closes some other way.
 */
package com.torvirel.bluesense.s201.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torvirel.bluesense.s201.utils.DialogViewHelper;
import com.torvirel.bluesense.s201.utils.ConnectivityUtils;
import app.vehicle.core.base.ui.ReminderAdapter;
import core.shared.app.common.helpers.ReminderDatabase;
import com.torvirel.bluesense.s201.utils.TermsAcceptListener;
import com.torvirel.bluesense.s201.utils.TermsDeclineListener;
import com.torvirel.bluesense.s201.utils.TermsLinkListener;
import com.torvirel.bluesense.s201.utils.LoadingTimeoutRunnable;
import app.vehicle.core.base.ui.ViewClickRunnable;
import com.torvirel.bluesense.s201.config.AppState;
import com.torvirel.bluesense.s201.data.DatabaseHelper;
import com.torvirel.bluesense.s201.utils.AppUtils;
import com.torvirel.bluesense.s201.utils.BluetoothConnection;
import com.torvirel.bluesense.s201.utils.BluetoothWorker;
import com.torvirel.bluesense.s201.utils.PacketParser;
import com.torvirel.bluesense.s201.utils.ToastHelper;

import com.torvirel.bluesense.s201.R;
import com.torvirel.bluesense.s201.greendriveactivities.GreenHomeActivity;
import com.torvirel.bluesense.s201.greendriveapp.AppController;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Gets taps on its own header, footer and add views, and raw packets from BluetoothWorker through
 * the DataListener callback.
 */
public class Reminder extends Activity implements View.OnClickListener, BluetoothWorker.DataListener {
    public static final int NO_OFFSET = 0;
    public Context mContext;

    public ImageView add,headerbackbuttonImg,headerVehicleNameImg,headerWatchIconImg,headerSosIconImg,footerAudioControlimg,footerClimatecontrolImg
    ,footerEcosenseImg,footerSharelocationImg,footervehicleinfoImg,footerHomeImg,footerSearchImg;
    public int DELAY=1000;public BluetoothWorker mConnection;
    /**
     * FRAME_LENGTH, CLIMATE_DATA_LENGTH and most values on the next line are lengths in bits,
     * compared with a packet's bit string (32 bits is 4 bytes). PLAY_VOLUME and FUEL_ECONOMY are
     * instead compared with the byte count. IDEN_LENGTH, MIDDLE_LENGTH and DATA_LENGTH are used as
     * field values of the outgoing request frame.
     */
    public int FRAME_LENGTH = 32, IDEN_LENGTH = 3, MIDDLE_LENGTH = 1, DATA_LENGTH = 11, CLIMATE_DATA_LENGTH =80 ,PLAY_VOLUME=18;
    /**
     * mLeaving, declared at the end of this statement, is set to true before each finish() that
     * leads to another screen or back. onDestroy reads it to tell those exits apart from the
     * screen being closed in any other way.
     */
    public int FIRST_STATUS_MEDIA = 120, STATION_LIST = 504, FM_FREQ = 24, FM_FREQ_STR =136, FUEL_ECONOMY =20,CLIMATE_FRAME=192,
            APP_SETTINGS_FRAME = 512, LAMP_FRAME = 112, MEDIA_STATUS_FRAME = 120;public boolean mLeaving = false;
    /**
     * Running checksum shared by the delayed request builder in onCreate and by validateFrame;
     * each of them overwrites it before use.
     */
    public int mResultAdd;
    public String mDataA,mCrc,mFuelEconomyRAw,mFuelEconomyValueFirst,mFuelEconomyValueSecond,mStrFinalaverageFuelEconomy,mIpodData,mUsbData,mAuxData
            ,mBtAudioData ,mTunerData ,mCdData ;
    public BluetoothWorker.DataListener dataListener;
    public ArrayList<String> data;
    public byte[] mSendBuffers;
    public PacketParser packetParser = new PacketParser();
    public Vibrator vibrator;
    public Dialog ecallDialog;
    public ListView list;
    /**
     * Holds one map per reminder row, keyed by column name. statelist holds the same rows' state
     * values in the same order, and both lists go to ReminderAdapter.
     */
    public ArrayList<HashMap<String, String>> data1;
    public ArrayList<String> statelist;
    public HashMap<String, String> map;
    public ReminderDatabase reminderDatabase;
    public ReminderAdapter reminderAdapter;
    public LinearLayout layoutLoading;

    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reminder);
        mContext = getApplicationContext();
        dataListener = this;
        data = new ArrayList<String>();
        vibrator = (Vibrator) getApplicationContext()
                .getSystemService(VIBRATOR_SERVICE);
        new Handler();

        add = (ImageView) findViewById(R.id.addreminder);
        add.setOnClickListener(this);
        list = (ListView) findViewById(R.id.remindlist);
        data1 = new ArrayList<>();
        statelist = new ArrayList<String>();

        AppUtils.getPreference(Reminder.this,"vehicleconfiguration", "0");
        dataListener = this;
        // Attaches a BluetoothWorker to the shared BluetoothConnection.socket with this activity
        // as listener; the delayed request below and onResume call it again.
        createConnection();

        new ArrayAdapter<String>(this.getApplicationContext(), R.layout.coustomalert, R.id.text1, data);


        // builds the request frame with its checksum and sends it to the vehicle
        Handler h = new Handler();
        // Posted on a Handler created on the main thread, so the frame is built and sent there
        // DELAY (1000) ms after onCreate.
        h.postDelayed(new Runnable()
        {
            public void run(){
                int idenpre = IDEN_LENGTH;
                int preframe = Integer.parseInt(AppUtils.toBinaryString(idenpre),2);
                int middle = NO_OFFSET;
                int middleframe = Integer.parseInt(AppUtils.toBinaryString(middle));
                int idenend = MIDDLE_LENGTH;
                int frameendvalue = Integer.parseInt(AppUtils.toBinaryString(idenend),2);
                int timevalue = DATA_LENGTH;
                int frametimevalue = Integer.parseInt(AppUtils.toBinaryString(timevalue),2);
                // Each field is turned into a binary string and parsed back before being added, so
                // with the current constants the checksum is 3 + 0 + 1 + 11 = 15.
                mResultAdd = preframe + middleframe+ frameendvalue + frametimevalue;
                mCrc = AppUtils.toBinaryString(mResultAdd);
                // Field order in the frame is identifier, checksum, middle field, data length; the
                // last field is written as the literal 11, which equals DATA_LENGTH.
                mDataA = AppUtils.toBinaryString(IDEN_LENGTH)+ mCrc + AppUtils.toBinaryString(MIDDLE_LENGTH)
                        + AppUtils.toBinaryString(11);
                mSendBuffers = AppUtils.binaryToBytes(mDataA);
                // Nothing is sent when binaryToBytes yields null.
                if (mSendBuffers != null) {
                    AppUtils.sendBytes(mSendBuffers, getApplicationContext());
                }
                // Replaces the worker once more after the request has gone out.
                createConnection();

            }
        }, DELAY);
        // Fills the list now; onActivityResult loads it again when a child screen started with
        // request code 100 comes back cancelled.
        loadReminders();

        headerbackbuttonImg=(ImageView)findViewById(R.id.header_back_btn);
        headerVehicleNameImg=(ImageView)findViewById(R.id.header_vehicle_name);
        headerWatchIconImg=(ImageView)findViewById(R.id.header_watch_icon);
        headerSosIconImg=(ImageView)findViewById(R.id.header_sos_icon);
        footerAudioControlimg=(ImageView)findViewById(R.id.footer_audio_control);
        footerClimatecontrolImg=(ImageView)findViewById(R.id.footer_climate_control);
        footerEcosenseImg=(ImageView)findViewById(R.id.footer_eco_sense);
        footerSharelocationImg=(ImageView)findViewById(R.id.footer_share_location);
        footervehicleinfoImg=(ImageView)findViewById(R.id.footer_vehicle_info);
        footerHomeImg=(ImageView)findViewById(R.id.footer_home);
        footerSearchImg=(ImageView)findViewById(R.id.footer_search);

        footerAudioControlimg.setOnClickListener(this);
        footerHomeImg.setOnClickListener(this);
        footerEcosenseImg.setOnClickListener(this);
        footerSharelocationImg.setOnClickListener(this);
        footervehicleinfoImg.setOnClickListener(this);
        footerSearchImg.setOnClickListener(this);
        headerVehicleNameImg.setOnClickListener(this);
        headerbackbuttonImg.setOnClickListener(this);
        footerClimatecontrolImg.setOnClickListener(this);




        // Footer buttons depend on the model variant. Base and mid hide climate and eco-sense,
        // climate hides audio and eco-sense, and eco-sense hides audio and search. When no variant
        // check matches, the layout's own visibility stays.
        if (AppState.isBaseVariant() || AppState.isMidVariant()) {
            footerClimatecontrolImg.setVisibility(View.GONE);
            footerEcosenseImg.setVisibility(View.GONE);
            footervehicleinfoImg.setVisibility(View.VISIBLE);
            footerAudioControlimg.setVisibility(View.VISIBLE);
            footerHomeImg.setVisibility(View.VISIBLE);
            footerSharelocationImg.setVisibility(View.VISIBLE);
            footerSearchImg.setVisibility(View.VISIBLE);
        } else if (AppState.isClimateVariant()) {

            footerAudioControlimg.setVisibility(View.GONE);
            footerEcosenseImg.setVisibility(View.GONE);
            footervehicleinfoImg.setVisibility(View.VISIBLE);
            footerClimatecontrolImg.setVisibility(View.VISIBLE);
            footerHomeImg.setVisibility(View.VISIBLE);
            footerSharelocationImg.setVisibility(View.VISIBLE);
            footerSearchImg.setVisibility(View.VISIBLE);
        } else if (AppState.isEcoSenseVariant()) {
            footerAudioControlimg.setVisibility(View.GONE);
            footerSearchImg.setVisibility(View.GONE);
            footervehicleinfoImg.setVisibility(View.VISIBLE);
            footerClimatecontrolImg.setVisibility(View.VISIBLE);
            footerHomeImg.setVisibility(View.VISIBLE);
            footerSharelocationImg.setVisibility(View.VISIBLE);
            footerEcosenseImg.setVisibility(View.VISIBLE);
        }


        headerSosIconImg.setOnClickListener(this);

        // A long press on the SOS icon sends the e-call SMS at once through AppController, while a
        // short tap (handled in onClick) toggles the e-call dialog. Returning true consumes the
        // long press so it does not also fire a click.
        headerSosIconImg.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                AppController.getInstance().sendEcallSms("09000000000", Reminder.this);
                return  true;
            }
        });
        // Created here so onDestroy can call isShowing on it even if the SOS icon was never
        // tapped; toggleEcallDialog later returns the dialog to keep.
        ecallDialog=new Dialog(Reminder.this);
        layoutLoading= (LinearLayout) findViewById(R.id.layoutLoading);

    }
    /**
     * Checks one incoming packet, given both as 8-bit strings in data and as the whole bit string
     * sMsg. A 32-bit frame whose first and last bytes both match R.string.four is treated as a
     * disconnect notice. The checksum is then rebuilt as data[0] plus every byte from data[2] on,
     * cut to its low 8 bits, and compared with data[1]. Any exception thrown here, including the
     * deliberate one below, is caught in onDataReceived.
     */
    public final void validateFrame(String data[],String sMsg){
        String ID=sMsg.substring(0, 8);
        if(ID.equalsIgnoreCase(getResources().getString(R.string.four)) && sMsg.substring(24,32).equalsIgnoreCase(getResources().getString(R.string.four))&& sMsg.length()==FRAME_LENGTH) {

            // The state ends up -1 on both branches; the socket is disconnected only while
            // AppUtils still reports a connection.
            BluetoothConnection.connectionState = -1;
            if(AppUtils.isConnected()){
                BluetoothConnection.getInstance().disconnect();}
            else{
                BluetoothConnection.connectionState = -1;
            }
            ToastHelper.show(Reminder.this,getString(R.string.disconnestedscorpio));
            AppState.connected = false;

        }

        mDataA=data[0];
        mCrc=data[1];
        mResultAdd=0;
        for(int j=2;j<data.length;j=DialogViewHelper.logAndAdd(DialogViewHelper.newBuilder("Result Value:::::"), mResultAdd, "Northwind IVI::::", j, 1)) {

            DialogViewHelper.logValue(DialogViewHelper.newBuilder("Result Firest Value:::::"), mResultAdd, "Northwind IVI::::");
            // Each byte string is parsed in base 2, so "00000101" adds 5.
            mResultAdd =  mResultAdd+Integer.parseInt(data[j],2);
        }
        // The identifier byte in data[0] is added last, and the total is stored back in mResultAdd
        // before it is turned into a bit string.
        String binaryII=AppUtils.toBinaryString(mResultAdd = Integer.parseInt(mDataA,2) + mResultAdd);
        if(DialogViewHelper.logLength(mCrc, DialogViewHelper.newBuilder("REceived CRC length::::::"), "Northwind IVI::::", binaryII)>8)
        {
            // Keeps only the last 8 characters, the low byte of the sum. A sum of 300 gives
            // 100101100, which is cut to 00101100, that is 44, the same as 300 mod 256.
            binaryII=binaryII.substring(binaryII.length() - 8, binaryII.length());
            DialogViewHelper.logPair(DialogViewHelper.newBuilder("REceived CRC String::::::"), mCrc, "Calculated CRC String::", binaryII, "Northwind IVI::::");

        }
        boolean validCrc;
        validCrc=mCrc.equalsIgnoreCase(binaryII)?true:false;

        if (validCrc) {
            // Only a 32-bit frame with a matching checksum whose first byte matches R.string.two,
            // third byte R.string.one and last byte R.string.zero reaches the throw below.
            if ((sMsg.substring(0, 8).equalsIgnoreCase(getResources().getString(R.string.two)))&&(sMsg.length()==FRAME_LENGTH)) {
                if((sMsg.substring(24,32).equals(getResources().getString(R.string.zero)))&& (sMsg.substring(16,24).equals(getResources().getString(R.string.one)))) {
                    // this frame always ends in a NullPointerException, caught by the caller
                    throw null;
                }
            }
        }
    }
    @Override
    public void onClick(View v) {
        // Reported for every tap, before the view is dispatched.
        AppUtils.onUserAction();
        switch (v.getId()) {

            case R.id.header_back_btn:
            case R.id.header_vehicle_name:
                goHome(v);
                break;
            case R.id.addreminder:
                // The add button's action runs through ViewClickRunnable after a 300 ms delay
                // instead of at once.
                new Handler().postDelayed(new ViewClickRunnable(this, v), 300);
                break;

            case R.id.footer_search:
                // Each navigation case sets mLeaving before finish() so onDestroy keeps the
                // Bluetooth link for the next screen; the slide animation and the new activity
                // then start from the finishing one.
                mLeaving=true;finish();
                v.startAnimation(AnimationUtils.loadAnimation(
                        Reminder.this, R.anim.slidew));
                Intent explormmic= new Intent(Reminder.this,ExploreMahindra.class);
                startActivity(explormmic);
                break;
            case R.id.footer_audio_control:
                // Audio controls need a live connection; without one only a toast is shown and
                // this screen stays.
                if (AppUtils.isConnected()) {
                    mLeaving=true;
                    finish();
                    v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slidew));
                    Intent intent = new Intent(Reminder.this, AudioControlNewUI.class);
                    startActivity(intent);
                } else {
                    ToastHelper.show(Reminder.this,getString(R.string.bluetoothdisconnected));
                }
                break;
            case R.id.footer_home:
                goHome(v);
                break;

            case R.id.footer_share_location:
                mLeaving=true;finish();
                v.startAnimation(AnimationUtils.loadAnimation(
                        Reminder.this, R.anim.slidew));
                Intent sharelocation= new Intent(Reminder.this,CarFinderNew.class);
                startActivity(sharelocation);
                break;



            case R.id.footer_eco_sense:
                openEcoSense();
                break;
            case R.id.footer_vehicle_info:
                mLeaving=true;finish();
                v.startAnimation(AnimationUtils.loadAnimation(
                        Reminder.this, R.anim.slidew));
                Intent vehicleinfo_intent = new Intent(Reminder.this,VehicleInformation.class);
                startActivity(vehicleinfo_intent);
                break;

            case R.id.footer_climate_control:
                String mToastMsg="";
                // Three outcomes share the toast below: not connected, a variant without climate,
                // or accessory mode (Accessmode is "1", set by handleStatusFrame). Only when
                // connected, on a climate or eco-sense variant and not in accessory mode does it
                // open climate control, and that branch's break skips the toast.
                if (AppUtils.isConnected()) {
                    if(!AppState.isClimateVariant() && !AppState.isEcoSenseVariant()){
                        mToastMsg=getResources().getString(R.string.featurenotavailabe);
                    }else {
                        if(!("1".equalsIgnoreCase(AppUtils.getPreference(Reminder.this,"Accessmode", "0")))) {
                            mLeaving=true;
                            finish();
                            v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slidew));
                            Intent climateintent = new Intent(Reminder.this, ClimateControlNewUI.class);
                            startActivity(climateintent);
                            break;
                        }else {
                            mToastMsg=getResources().getString(R.string.accessorymode);
                        }
                    }
                } else {
                    mToastMsg = getString(R.string.bluetoothdisconnected);
                }
                ToastHelper.show(Reminder.this,mToastMsg);
                break;


        }
        // Handled after the switch, because the SOS icon has no case there. The returned dialog
        // replaces the stored one, so the next tap and onDestroy see the current dialog.
        if(v.getId()==R.id.header_sos_icon) {
            ecallDialog = AppController.getInstance().toggleEcallDialog(this, ecallDialog, v, HomeActivity.aLog,false);
        }
    }

    /**
     * Shared by the back button, the vehicle-name header and the home footer: marks the exit as
     * in-app, finishes, then opens HomeActivity.
     */
    public final void goHome(View v){
        mLeaving=true;finish();
        v.startAnimation(AnimationUtils.loadAnimation(Reminder.this, R.anim.slidew));
        Intent homeIntent = new Intent(Reminder.this,HomeActivity.class);
        startActivity(homeIntent);
    }

    /**
     * Reads every reminder row from ReminderDatabase and builds a new adapter. The lists are
     * cleared first so a reload does not add duplicates. Each row's state is also added to
     * statelist at the same index. An empty table leaves an empty adapter. startManagingCursor
     * ties the cursor's lifecycle to this activity.
     */
    public void loadReminders(){
        reminderDatabase = new ReminderDatabase(getApplicationContext());
        reminderDatabase.openReadable();
        Cursor remindercursor = reminderDatabase.query();

        startManagingCursor(remindercursor);
        data1.clear();
        statelist.clear();

        if (remindercursor.moveToFirst()) {

            while (!remindercursor.isAfterLast()) {
                // A fresh map is created for every row; reusing one map would make every list
                // entry refer to the same object.
                DialogViewHelper.putColumn(remindercursor, "_id", map = new HashMap<String, String>(), "_id");
                DialogViewHelper.putColumn(remindercursor, "name", map, "name");
                DialogViewHelper.putColumn(remindercursor, "day", map, "day");
                DialogViewHelper.putColumn(remindercursor, "month", map, "month");
                DialogViewHelper.putColumn(remindercursor, "year", map, "year");
                DialogViewHelper.putColumn(remindercursor, "hour", map, "hour");
                DialogViewHelper.putColumn(remindercursor, "mins", map, "mins");
                map.put("remind",remindercursor.getString(remindercursor
                        .getColumnIndex("remind")));
                String remindstate=remindercursor.getString(remindercursor.getColumnIndex("state"));
                map.put("state", remindstate );
                statelist.add(remindstate);
                data1.add(map);

                remindercursor.moveToNext();
            }
        }
        reminderAdapter = new ReminderAdapter(this, data1,statelist);
        list.setAdapter(reminderAdapter);


    }

    /**
     * Sets mConnection to a new BluetoothWorker on the current BluetoothConnection.socket on every
     * call, whether or not one existed. It passes dataListener, so received packets come back to
     * onDataReceived.
     */
    public final void createConnection() {
        if (mConnection == null) {
            mConnection = new BluetoothWorker(BluetoothConnection.socket, dataListener, this);

        } else {
            mConnection = null;
            mConnection = new BluetoothWorker(BluetoothConnection.socket, dataListener, this);

        }
    }

    @Override
    public void onDataReceived(final byte[] bytes) {
        // Moves the worker callback onto the UI thread, where the handlers read resources and
        // validateFrame shows toasts.
        runOnUiThread(new Runnable() {
            public void run() {

                try {
                    if (bytes.length > 0) {
                        String sMsgByteBinaryA = AppUtils.bytesToBinary(bytes);
                        // Splits the bit string into 8-character bytes: a 4-byte packet gives 32
                        // characters and a data array of length 4.
                        String data[] = new String[sMsgByteBinaryA.toCharArray().length / 8];
                        int dataLength = 0;
                        for (int i = 0; i < sMsgByteBinaryA.toCharArray().length; i = i + 8) {
                            data[dataLength] = sMsgByteBinaryA.substring(i, i + 8);
                            dataLength++;
                        }
                        // Every handler checks its own length and first byte, so one packet can
                        // match several. validateFrame runs last because it may throw; the catch
                        // below then stops processing only after the preferences have been saved.
                        handleFuelData(sMsgByteBinaryA , bytes);
                        handleClimateFrame(sMsgByteBinaryA , bytes);
                        handleStatusFrame(sMsgByteBinaryA , bytes);
                        handleMediaStatus(sMsgByteBinaryA);
                        validateFrame(data,sMsgByteBinaryA);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }

        });
    }

    public final void handleMediaStatus(String sMsgByteBinaryA){
        // Matches a 120-bit (15-byte) frame whose first byte is R.string.nineteen. Every second
        // byte from byte 4 to byte 14 (bits 32-40, 48-56, up to 112-120) is saved per source, and
        // the whole frame is saved too.
        if ((sMsgByteBinaryA.substring(0, 8).equalsIgnoreCase(getResources().getString(R.string.nineteen))) && (sMsgByteBinaryA.length()==MEDIA_STATUS_FRAME)) {

            mIpodData=sMsgByteBinaryA.substring(32,40);
            AppUtils.savePreference("IpodData", mIpodData);
            mUsbData=sMsgByteBinaryA.substring(48,56);
            AppUtils.savePreference("UsbData", mUsbData);
            mAuxData=sMsgByteBinaryA.substring(64,72);
            AppUtils.savePreference("AuxData", mAuxData);
            mBtAudioData=sMsgByteBinaryA.substring(80,88);
            AppUtils.savePreference("btAudioData", mBtAudioData);
            mTunerData=sMsgByteBinaryA.substring(96,104);
            AppUtils.savePreference("TunerData", mTunerData);
            mCdData=sMsgByteBinaryA.substring(112,120);
            AppUtils.savePreference("CdData", mCdData);
            AppUtils.savePreference("firststatusmedia", sMsgByteBinaryA);
        }
    }

    public final void handleFuelData(String sMsgByteBinaryA , byte[] bytes){
        // Matches a 20-byte packet whose first byte is R.string.ten. Bytes 4 and 6 give the
        // average as "first.second", so bytes of 12 and 5 give "12.5". Bytes 8-9 (bits 64-80) are
        // stored as one 16-bit number under iDecimalDTE.
        if(bytes.length == FUEL_ECONOMY && sMsgByteBinaryA.substring(0, 8).equalsIgnoreCase(getResources().getString(R.string.ten))){

            mFuelEconomyRAw=sMsgByteBinaryA.substring(32,56);
            mFuelEconomyValueFirst=mFuelEconomyRAw.substring(0,8);
            mFuelEconomyValueSecond=mFuelEconomyRAw.substring(16,24);
            mStrFinalaverageFuelEconomy=ConnectivityUtils.binaryToInt(mFuelEconomyValueFirst) + "." + ConnectivityUtils.binaryToInt(mFuelEconomyValueSecond);
            AppUtils.savePreference("iDecimalDTE",Integer.toString(ConnectivityUtils.binaryToInt(sMsgByteBinaryA.substring(64, 80))));
            AppUtils.savePreference("mStrFinalaverageFuelEconomy", mStrFinalaverageFuelEconomy);
            AppUtils.savePreference("fuel",sMsgByteBinaryA);
        }
    }

    public final void handleStatusFrame(String sMsgByteBinaryA , byte[] bytes){
        // This first check compares bytes, not bits: an 18-byte packet is 144 bits. The later
        // checks use the bit length, so 120 bits is 15 bytes and 504 bits is 63 bytes.
        if (bytes.length == PLAY_VOLUME) {
            sMsgByteBinaryA = AppUtils.bytesToBinary(bytes);
            AppUtils.savePreference("secondplayvolumestatusmedia", sMsgByteBinaryA);
        }
        if(sMsgByteBinaryA.length()==FIRST_STATUS_MEDIA){
            AppUtils.savePreference("firststatusmedia", sMsgByteBinaryA);
        }

        if(sMsgByteBinaryA.length() == STATION_LIST){
            AppUtils.savePreference("ststionlist", sMsgByteBinaryA);
        }
        // Two 32-bit frames with first byte R.string.seven set the access mode. A last byte of
        // R.string.two stores "1" and R.string.one stores "0"; onClick blocks climate control
        // while it is "1".
        if ((sMsgByteBinaryA.length()== 32)&&(sMsgByteBinaryA.substring(0, 8).equalsIgnoreCase(getResources().getString(R.string.seven))) && (sMsgByteBinaryA.substring(24,32).equalsIgnoreCase(getResources().getString(R.string.two)))) {
            AppUtils.savePreference("Accessmode", "1");

        }
        if ((sMsgByteBinaryA.length()==32)&&(sMsgByteBinaryA.substring(0, 8).equalsIgnoreCase(getResources().getString(R.string.seven))) && (sMsgByteBinaryA.substring(24,32).equalsIgnoreCase(getResources().getString(R.string.one)))) {
            AppUtils.savePreference("Accessmode", "0");
        }
    }
    public final void handleClimateFrame(String sMsgByteBinaryA , byte[] bytes){

        // Frames are told apart by bit length, and some also by first byte. 192 bits (24 bytes) is
        // saved as climate. 512 bits (64 bytes) starting with R.string.thirteen and 80 bits (10
        // bytes) starting with R.string.six go to PacketParser. 136 bits (17 bytes) is saved as
        // the FM frequency and 112 bits (14 bytes) as lamp.
        if(sMsgByteBinaryA.length()==CLIMATE_FRAME){
            AppUtils.savePreference("climate", sMsgByteBinaryA);
        }
        if(sMsgByteBinaryA.substring(0, 8).equalsIgnoreCase(getResources().getString(R.string.thirteen))&& sMsgByteBinaryA.length()==APP_SETTINGS_FRAME){
            packetParser.parse(sMsgByteBinaryA,this);
        }

        if(sMsgByteBinaryA.length() == FM_FREQ_STR){
            AppUtils.savePreference("fmfreq", sMsgByteBinaryA);
        }
        if ((sMsgByteBinaryA.substring(0, 8).equalsIgnoreCase(getResources().getString(R.string.six)))&&(sMsgByteBinaryA.length()==CLIMATE_DATA_LENGTH)) {
            packetParser.parse(sMsgByteBinaryA,this);
        }
        if(sMsgByteBinaryA.length()==LAMP_FRAME){
            AppUtils.savePreference("lamp", sMsgByteBinaryA);
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode,	final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled request 100 reloads the list from the database. An OK result for request 100
        // or 111 closes this screen as well and passes RESULT_OK up. Any other combination does
        // nothing.
        if (resultCode == RESULT_CANCELED && requestCode ==100) {

            loadReminders();

        } else if (requestCode == 111 && resultCode == RESULT_OK
                || (resultCode == RESULT_OK && requestCode == 100)) {
            setResult(RESULT_OK);
            finish();
        }

    }



    @Override
    public void onBackPressed() {
        // Set before super so that the later onDestroy does not treat the back press as a reason
        // to drop the connection.
        mLeaving=true;
        super.onBackPressed();
        setResult(RESULT_CANCELED);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs the disconnect path only when the screen is destroyed without an in-app navigation
        // or back press, and not for a configuration change such as rotation.
        if(!mLeaving && !isChangingConfigurations()){
            if(AppUtils.isConnected()){
                BluetoothConnection.getInstance().disconnect();}
            ToastHelper.show(Reminder.this,getString(R.string.disconnestedscorpio));
            setResult(RESULT_OK);
            finish();
            AppState.connected = false;
        }

        // Dismissed here so a dialog still showing does not outlive its activity's window.
        if(ecallDialog.isShowing()){
            ecallDialog.dismiss();
        }
        vibrator.cancel();

    }

    @Override
    public void onPause() {
        super.onPause();
        // Every pause resets the result to RESULT_CANCELED; a later setResult, as in
        // onActivityResult or onDestroy, replaces it.
        setResult(RESULT_CANCELED);


    }


    @Override
    public void onResume() {
        super.onResume();
        // Re-registers this activity as listener and attaches a fresh worker each time the screen
        // returns to the front.
        dataListener = this;
        createConnection();

    }
    /**
     * The base variant only shows "feature not available". With network and at least one trip and
     * one history record, it opens GreenHomeActivity with history_filter false. With network but
     * no data, it shows layoutLoading and posts LoadingTimeoutRunnable after 7000 ms. Without
     * network, it shows the terms dialog.
     */
    public final void openEcoSense(){
        if(!AppState.isBaseVariant()) {
            if(AppUtils.isNetworkAvailable(mContext)) {
                if (DatabaseHelper.getInstance().getTripCount() > 0 && DatabaseHelper.getInstance().getHistoryCount() > 0) {
                    Intent intent = new Intent(Reminder.this, GreenHomeActivity.class);
                    intent.putExtra("history_filter", false);
                    startActivity(intent);

                } else {
                    DialogViewHelper.withVisibility(layoutLoading, View.VISIBLE).postDelayed(new LoadingTimeoutRunnable(this), 7000);



                }
            }else{
                final Dialog ecoDialog = new Dialog(this);
                ecoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // The yes button comes back from inflateDialogView given the layout and its id;
                // the no button and the link are then looked up in the same dialog.
                Button btnYes = (Button) DialogViewHelper.inflateDialogView(0, ecoDialog.getWindow(), ecoDialog, R.layout.dialog_terms_green_drive, R.id.btn_uninstall_yes);
                final Button btnNo = (Button) ecoDialog.findViewById(R.id.btn_uninstall_no);
                TextView textTermsLink = (TextView) ecoDialog.findViewById(R.id.text_terms_link);
                // The link view is passed View.GONE and wrap-content sizes, and the returned
                // window is centred.
                DialogViewHelper.setupDialogWindow(textTermsLink, View.GONE, ecoDialog, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).setGravity(Gravity.CENTER);
                textTermsLink.setOnClickListener(new TermsLinkListener(this));
                btnYes.setOnClickListener(new TermsAcceptListener(this,ecoDialog));
                btnNo.setOnClickListener(new TermsDeclineListener(this,ecoDialog));

                ecoDialog.show();
            }
        }else {
            ToastHelper.show(this,getResources().getString(R.string.featurenotavailabe));
        }

    }
}
