/*
 * Static helpers used across the app, covering files, toasts, dates, sizing, audio, sharing, view
 * overlap, outlined text and notifications. Files go to a folder in the public Pictures directory,
 * and both save methods call checkFolderOrCreateIfNotExists before writing. The sizing methods
 * turn a percentage of the screen into dp, clamp it, and convert it back to pixels through
 * DpiUtils. Share intents are built in getBasicShareIntent and are reached either directly or
 * through the two-button dialog, which hands off to the targeted share or the open share. Failures
 * mostly surface as a toast, or as a null, false or -1 return, rather than as an exception.
 */
package com.gartevo.callerknote.tools;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.RectF;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.style.ReplacementSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.gartevo.callerknote.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MyEnvironmentTools {
    /**
     * Returns the app folder under the public Pictures directory and creates it if it is missing.
     * If creation fails, it shows a toast and returns null, so callers must check for null before
     * using the result.
     */
    public static File getMyAppFolder(Context context){
        File folder=getDir(getAppFolderName(context));
        if (!folder.exists() && !folder.mkdirs()) {
            showShortToastMessage(context, "cannot create base directories");
            folder=null;
        }
        return folder;
    }

    /**
     * Only builds the path under the shared Pictures directory; nothing is created or checked
     * here.
     */
    public static File getDir(String dir) {
        return new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), dir);
    }

    public static String getAppName(Context context){
        String result=context.getString(R.string.app_name);
        return result;
    }

    public static String getAppFolderName(Context context){
        String result=context.getString(R.string.app_folder_name);
        return result;
    }


    // Shows a short toast message; the toast type does not change the appearance
    public static void showShortToastMessage(Context context, String msg, ToastType mType) {
        // Exceptions from creating or showing the toast are swallowed, so a failed toast never
        // interrupts the caller.
        try {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
        }
    }

    // Shows a user message toast when only the message is provided
    public static void showShortToastMessage(Context context, String msg) {
        showShortToastMessage(context, msg, ToastType.USER_MSG);
    }

    public static void showLongToastMessage(Context context,String msg){
        // Unlike the short variant, nothing is caught here, so any exception from the toast
        // reaches the caller.
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();

    }



    /**
     * Writes the bitmap as a JPEG named fileName inside storageDirectory, replacing any file of
     * that name, and returns the result of compress. It returns false when the folder cannot be
     * made, when encoding fails, or when an IOException occurs; the IOException itself is
     * swallowed.
     */
    public static boolean saveBitmapToCard(Context context, File storageDirectory, String fileName, Bitmap bitmap)
    {
        boolean result = false;
        try {

            // Check if folder exists or create if not exists
            if (!checkFolderOrCreateIfNotExists(storageDirectory)) {
                showLongToastMessage(context, "Can't create directory to save drawing.");
            } else {
                String path = storageDirectory.getPath() + File.separator + fileName;
                File file = new File(path);

                // Gets FileOutputStream, closed even when compress or flush throws
                try (OutputStream fOut = new FileOutputStream(file)) {
                    // Compress as JPEG with quality 85
                    result = bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fOut);
                    // Flush; the try closes the file

                    fOut.flush();
                }
            }


        } catch (IOException e) {

        }
        return result;
    }


    /**
     * Writes the raw bytes to storageDirectory/fileName, replacing any earlier content, and
     * returns true only after the write completes. A folder that cannot be made gives false after
     * a toast. An IOException gives false silently, and any other exception, such as a null array,
     * gives false after a toast.
     */
    public static boolean saveFile(Context context, File storageDirectory, String fileName, byte[] bytes)
    {
        boolean result = false;
        try {
            // Check if folder exists or create if not exists
            if (!checkFolderOrCreateIfNotExists(storageDirectory)) {
                showLongToastMessage(context, "Can't create directory to save File");
            } else {
                String path = storageDirectory.getPath() + File.separator + fileName;
                File imgFile = new  File(path);
                if(!imgFile.exists()){
                    imgFile.createNewFile();
                }
                try (FileOutputStream fileOutputStream = new FileOutputStream(imgFile)) {
                    fileOutputStream.write(bytes);
                }
                result = true;
            }
        }catch (IOException e) {

        }catch (Exception ex){
            showLongToastMessage(context, "File could not be saved.");
        }
        return result;
    }


    /**
     * Checks folder passed if exists, create if not exists.
     *
     * @param folderToCheckOrCreate - File to check or create
     * @return true if folder exists or created, false if not exists and can't be
     * created
     */
    public static boolean checkFolderOrCreateIfNotExists(File folderToCheckOrCreate) {
        return folderToCheckOrCreate.exists() || folderToCheckOrCreate.mkdirs();
    }




    /**
     * Scales the bitmap to fit inside reqWidthInPixels by reqHeightInPixels while keeping its
     * aspect ratio, then rotates it 90 degrees clockwise, so width and height come out swapped. A
     * 4000x3000 source fitted into 1000x1000 is scaled by 0.25 to 1000x750 and is returned as
     * 750x1000. The height argument comes before the width.
     */
    public static Bitmap scaleBitmapAndKeepRation(Bitmap TargetBmp,int reqHeightInPixels,int reqWidthInPixels)
    {
        Matrix m = new Matrix();
        // CENTER uses the smaller of the two axis scale factors, which keeps the ratio; its
        // centering offset has no effect, because createBitmap sizes and places the result by the
        // transformed bounds.
        m.setRectToRect(new RectF(0, 0, TargetBmp.getWidth(), TargetBmp.getHeight()), new RectF(0, 0, reqWidthInPixels, reqHeightInPixels), Matrix.ScaleToFit.CENTER);
        m.postRotate(90);
        Bitmap scaledBitmap = Bitmap.createBitmap(TargetBmp, 0, 0, TargetBmp.getWidth(), TargetBmp.getHeight(), m, true);
        return scaledBitmap;
    }

    /**
     * Formats the current moment with the given pattern in the default locale and time zone; an
     * invalid pattern makes SimpleDateFormat throw IllegalArgumentException to the caller.
     */
    public static String getTodayDateInFormat(String format)
    {
        SimpleDateFormat df = new SimpleDateFormat(format);
        String formattedDate = df.format(new Date());
        return formattedDate;
    }
    /**
     * Parses both strings with one pattern and returns the absolute number of whole days between
     * them, so argument order does not matter and partial days are dropped. Two times 36 hours
     * apart differ by 129,600,000 ms, which divided by 86,400,000 gives 1. A parse failure returns
     * -1.
     */
    public static int getDateDiffInDays(String CurrentDate, String FinalDate, String format)
    {
        int result=-1;
        SimpleDateFormat dates = new SimpleDateFormat(format);
        //Setting dates
        try
        {
            Date toDate = dates.parse(CurrentDate);
            Date fromDate = dates.parse(FinalDate);

            //Comparing dates
            long difference = Math.abs(toDate.getTime() - fromDate.getTime());
            long differenceDates = difference / (24 * 60 * 60 * 1000);
            //Convert long to String
            String dayDifference = Long.toString(differenceDates);
            result=Integer.parseInt(dayDifference);
        }
        catch (Exception exception) {
        }
        return result;
    }



    //Returns the display metrics of the device

    public static DisplayMetrics getDeviceMetrics(Context c) {
        Resources resources = c.getResources();
        return resources.getDisplayMetrics();
    }


    ///Returns percentage of width in pixels
    public static int getDeviceWidthFromPercentage(Context c,float per,int minWidth,int maxWidth){
        // Converts a percentage of the screen width into pixels, clamped in dp. A widthPixels of
        // 1080 at density 3 is 360 dp, and 50 percent of that is 180 dp; with min 100 and max 300
        // it stays 180 and returns 540 px. Unlike the height variant, a zero bound is not skipped,
        // so maxWidth 0 clamps any positive result to 0 px.
        int finalPixels=0;
        DisplayMetrics displaymetrics=MyEnvironmentTools.getDeviceMetrics(c);
        float dpi=displaymetrics.density;
        float widthInDpi=displaymetrics.widthPixels;
        float widthDp=widthInDpi/dpi;

        float requiredWidthInDpFloat=(widthDp*per)/100;

        if(requiredWidthInDpFloat<minWidth){
            finalPixels=DpiUtils.dpToPixels(c, minWidth);
        }else if(requiredWidthInDpFloat>maxWidth){
            finalPixels=DpiUtils.dpToPixels(c, maxWidth);
        }else{
            finalPixels=DpiUtils.dpToPixels(c, requiredWidthInDpFloat);
        }

        return finalPixels;
    }

    // minHeight or maxHeight can be set to 0 to use it as infinity depending upon which we need
    public static int getDeviceHeightFromPercentage(Context c,float per,int minHeight, int
            maxHeight){
        // Same computation as the width method but on heightPixels: 2340 px at density 3 is 780
        // dp, and 10 percent of that is 78 dp. With minHeight 100 the value is raised to 100 dp
        // and 300 px is returned.
        int finalPixels=0;
        DisplayMetrics displaymetrics=MyEnvironmentTools.getDeviceMetrics(c);
        float dpi=displaymetrics.density;
        float heightInDpi=displaymetrics.heightPixels;
        float heightInDp=heightInDpi/dpi;
        float requiredHeightInDpFloat = (heightInDp *per)/100;

        if(minHeight>0 && requiredHeightInDpFloat<minHeight){
            finalPixels=DpiUtils.dpToPixels(c, minHeight);
        }else if(maxHeight>0 && requiredHeightInDpFloat>maxHeight){
            finalPixels=DpiUtils.dpToPixels(c, maxHeight);
        }else{
            finalPixels=DpiUtils.dpToPixels(c, requiredHeightInDpFloat);
        }
        return finalPixels;
    }


    /**
     * Both speaker toggles first switch the audio mode to MODE_IN_CALL and leave it there, so
     * turning the speaker off also keeps the in-call audio mode.
     */
    public static void setSpeakersOn(Context ctx){
        AudioManager audioManager = (AudioManager)(ctx.getSystemService(Context.AUDIO_SERVICE));
        audioManager.setMode(AudioManager.MODE_IN_CALL);
        audioManager.setSpeakerphoneOn(true);
    }

    public static void setSpeakersOff(Context ctx){
        AudioManager audioManager = (AudioManager)(ctx.getSystemService(Context.AUDIO_SERVICE));
        audioManager.setMode(AudioManager.MODE_IN_CALL);
        audioManager.setSpeakerphoneOn(false);
    }

    /**
     * Builds an ACTION_SEND intent whose type is the share type's MIME text. For TEXT, shareData
     * is the message, and the app name is appended after a blank line: "hello" becomes "hello",
     * two newlines, "shared by app - " and the name. For IMAGEJPEG, shareData must be a URI string
     * for EXTRA_STREAM, and a short caption goes in EXTRA_TEXT.
     */
    private static Intent getBasicShareIntent(String shareData, ShareType ReceivedShareType, String shareViaAppMsg){
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        // Types are compared by their MIME strings rather than by enum identity; with the two
        // constants defined here, the outcome is the same.
        if(ReceivedShareType.getText().equals(ShareType.TEXT.getText())){
            shareData=shareData+"\n\nshared by app - "+shareViaAppMsg;
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareData);
        }else if(ReceivedShareType.getText().equals(ShareType.IMAGEJPEG.getText())){
            sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(shareData));
            sendIntent.putExtra(Intent.EXTRA_TEXT, "shared via "+shareViaAppMsg);
        }
        sendIntent.setType(ReceivedShareType.getText());
        return sendIntent;
    }


    /**
     * Sends the share straight to the hard-coded package if the package manager finds it
     * installed; otherwise it only shows a toast. FLAG_ACTIVITY_NEW_TASK lets a context that is
     * not an activity start the target.
     */
    public static void shareToWhatsapp(final Context ctx, String shareData, final ShareType
            ReceivedShareType) {
        boolean isWhatsappInstalled=appInstalledOrNot(ctx, "com.whatsapp");
        if(isWhatsappInstalled){
            Intent sendIntent=getBasicShareIntent(shareData, ReceivedShareType, getAppName
                    (ctx));
            sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            sendIntent.setPackage("com.whatsapp");
            ctx.startActivity(sendIntent);
        }else{
            showShortToastMessage(ctx, "Whatsapp not installed on your phone");
        }
    }

    //ONLY displays the dialog and doesn't share to whatsapp immediately
    public static void showShareSelectionDialog(final Context context, final String toShare,
                                                final ShareType shareType){
        // Builds the two-button chooser from popup_share_twobuttons. Each button dismisses the
        // dialog before passing the same data and type to its share path, and touching outside
        // only closes the dialog, so nothing is shared.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.popup_share_twobuttons);
        Button shareOnWhatsApp = (Button) dialog.findViewById(R.id.popup_share_twobuttons_whatsapp);
        Button shareViaOthers = (Button) dialog.findViewById(R.id.popup_share_twobuttons_others);

        dialog.setCanceledOnTouchOutside(true);
        shareOnWhatsApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                shareToWhatsapp(context, toShare, shareType);
            }
        });
        shareViaOthers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                shareToOtherApps(context, toShare, shareType);
            }
        });
        dialog.show();
    }




    /**
     * Sends the intent with no target package or chooser, so the system resolves the receiving
     * app; if no installed app accepts the type, startActivity throws ActivityNotFoundException to
     * the caller.
     */
    public static void shareToOtherApps(Context context,String shareData, ShareType ReceivedShareType){
        Intent sendIntent=getBasicShareIntent(shareData, ReceivedShareType, getAppName
                (context));
        sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(sendIntent);
    }


    /**
     * Treats uri as a package name: the lookup succeeds only if that package is installed, and
     * NameNotFoundException maps to false.
     */
    public static boolean appInstalledOrNot(Context ctx, String uri) {
        PackageManager pm = ctx.getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        }
        catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed ;
    }

    // Checks whether the on-screen bounds of the two views intersect; a second view
    // located at (0,0) is treated as not laid out and never overlapping
    public static boolean isViewOverlapping(View firstView, View secondView) {
        // Tests overlap axis by axis with inclusive edges, and both axes must overlap. On each
        // axis the four clauses cover the first view spanning the second's start edge, spanning
        // its end edge, lying strictly inside it, or containing it. For example, x 0..100 against
        // 50..150 matches the first clause, and 0..100 against 100..200 also counts. Sizes come
        // from the measured width and height.
        boolean result=false;
        int[] firstPosition = new int[2];
        int[] secondPosition = new int[2];

        // Only one of the two windows needs to be visible for the test to run; if neither is, the
        // result is false.
        if(firstView.getWindowVisibility()== View.VISIBLE || secondView
                .getWindowVisibility
                ()==View.VISIBLE) {

            firstView.getLocationOnScreen(firstPosition);
            secondView.getLocationOnScreen(secondPosition);
            if(secondPosition[0]==0 && secondPosition[1]==0){
                return false;
            }
            int right1=firstView.getMeasuredWidth()+firstPosition[0];
            int bottom1=firstView.getMeasuredHeight()+firstPosition[1];

            int right2=secondView.getMeasuredWidth()+secondPosition[0];
            int bottom2=secondView.getMeasuredHeight()+secondPosition[1];

            if(
                    (
                            (firstPosition[0]<=secondPosition[0] && right1>=secondPosition[0]) ||
                                    (firstPosition[0]<=right2 && right1>=right2) ||
                                    (firstPosition[0]>secondPosition[0] && right1<right2) ||
                                    (secondPosition[0]>firstPosition[0] && right2<right1)
                    )
                            &&
                            (
                                    (firstPosition[1]<=secondPosition[1] && bottom1>=secondPosition[1]) ||
                                            (firstPosition[1]<=bottom2 && bottom1>=bottom2) ||
                                            (firstPosition[1]>secondPosition[1] && bottom1<bottom2) ||
                                            (secondPosition[1]>firstPosition[1] && bottom2<bottom1)
                            )
                    )
            {
                result=true;
            }

        }
        return result;
    }

    /**
     * Looks up the platform's status_bar_height dimension by name and returns it in pixels, or 0
     * if that resource is not found.
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen",
                "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * applyDimension multiplies dp by the display density, and the int cast truncates: 10.5 dp at
     * density 1.5 is 15.75 and returns 15.
     */
    public static class DpiUtils {
        public static int dpToPixels(int dp, DisplayMetrics displayMetrics) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
        }

        public static int dpToPixels(Context c, float dp) {
            DisplayMetrics metrics = c.getResources().getDisplayMetrics();
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
        }
    }

    /**
     * Draws its text as an outline instead of filled glyphs, using a stroke-style paint. The
     * stroke width comes from the constructor, and the color is copied from the text paint on each
     * getSize call.
     */
    public static class HollowSpan extends ReplacementSpan {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();
        private int width;

        public HollowSpan(int strokeWidth) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
        }

        public void setPathEffect(PathEffect effect) {
            paint.setPathEffect(effect);
        }

        /**
         * Widens the span by one stroke width so the outline fits on both sides; fm is left
         * unchanged, so the line keeps the text's normal height.
         */
        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end,
                           Paint.FontMetricsInt fm) {
            this.paint.setColor(paint.getColor());
            width = (int) (paint.measureText(text, start, end) + this.paint.getStrokeWidth());
            return width;
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end,
                         float x, int top, int y, int bottom, Paint paint) {
            // Use paint for the TextPath. The color and transparency must match the TextView.
            // This is all done automatically when we did getSize(), which is called first.
            path.reset();
            paint.getTextPath(text.toString(), start, end, x, y, path);
            path.close();    // Join beginning and end of the path.
            // Shifting by half the stroke keeps the left half of the outline inside the span's
            // reserved width, and the matching translate back leaves later drawing unaffected.
            canvas.translate(this.paint.getStrokeWidth() / 2, 0);
            canvas.drawPath(path, this.paint);
            canvas.translate(-this.paint.getStrokeWidth() / 2, 0);


        }
    }


    /**
     * Posts a high-priority notification with the app's raw beep sound and the given color and
     * ticker; it disappears when tapped and opens mainActivityClassName. Posting again with the
     * same notificationID replaces the earlier notification.
     */
    public static void createAutoCancelNotification(Context context, int icon, String contentTitle,
                                                    String contentText,
                                    Class mainActivityClassName, int notificationID,int
                                            notificationColor,String notificationTicker) {

        Uri sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw
                .secure_beep);

        // The vibration pattern alternates off and on durations in milliseconds: no delay, buzz
        // 100, pause 50, buzz 100.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(icon)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setAutoCancel(true)
                .setColor(notificationColor)
                .setPriority(Notification.PRIORITY_HIGH)
                .setTicker(notificationTicker)
                .setVibrate(new long[]{0, 100, 50, 100})
                .setSound(sound);

        Intent resultIntent = new Intent(context, mainActivityClassName);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

        // Adds the parent activities declared for mainActivityClassName in the manifest, so Back
        // from the opened screen walks up that parent chain.
        stackBuilder.addParentStack(mainActivityClassName);

        stackBuilder.addNextIntent(resultIntent);
        PendingIntent resultPendingIntent =
                //PendingIntent.FLAG_CANCEL_CURRENT replaces any existing pending intent,
                //so new extras are delivered
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_CANCEL_CURRENT
                );
        mBuilder.setContentIntent(resultPendingIntent);
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(notificationID, mBuilder.build());

    }

    public enum ToastType {
        ERROR("ToastError"), DEBUG("ToastDebug"), USER_MSG("ToastUserMsg");


        // Variable to hold the name of the toast type
        private String ToastTypeText;

        // Returns the name of the toast type
        public String getText() {
            return ToastTypeText;
        }

        // Constructor to the ToastType class
        ToastType(String ToastText) {
            ToastTypeText = ToastText;
        }

    }

    public enum ShareType {
        /**
         * Each constant's text is a MIME type, used both to choose the extras in
         * getBasicShareIntent and as the intent's type.
         */
        TEXT("text/plain"), IMAGEJPEG("image/jpeg");


        // Variable to hold the MIME type of the share type
        private String shareTypeText;


        // Returns the MIME type of the share type
        public String getText() {
            return shareTypeText;
        }

        // Constructor to the ShareType class
        ShareType(String shareText) {
            shareTypeText = shareText;
        }

    }
}
