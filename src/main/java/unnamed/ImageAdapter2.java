/*
 * Shows saved images, each row with share and delete buttons that act on a file named by the item
 * title inside the app's folder on external storage. onBindViewHolder builds the file's content
 * URI for sharing and wires delete to confirmDelete, which removes the file and the list entry
 * only after the user confirms. Taps on a row go to an optional OnItemClickListener with the
 * holder's current position.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.Toast;

import com.cyrovex.quotes.R;

import java.io.File;
import java.util.ArrayList;

public class ImageAdapter2 extends RecyclerView.Adapter<ImageAdapter2.ImageViewHolder> {
    private int layoutId;
    /**
     * The caller's list is used directly; confirmDelete removes entries from it.
     */
    private ArrayList<ImageItem> images;
    private Context context;
    private AlphaAnimation fadeAnimation = new AlphaAnimation(5.0F, 0.1F);
    /**
     * May stay null; taps on a row are then ignored.
     */
    private OnItemClickListener clickListener;

    public ImageAdapter2(Context context, int layoutId, ArrayList<ImageItem> images) {
        this.layoutId = layoutId;
        this.context = context;
        this.images = images;
    }


    public void setClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new ImageViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, final int position) {

        final ImageItem item = images.get(position);
        holder.imageView.setImageBitmap(item.getBitmap());
        // The path joins external storage, the FolderName string and the title, as
        // <storage>/<folder>/<title>; the package name serves as the FileProvider authority, so a
        // provider with that authority must cover this path or getUriForFile throws.
        final Uri uri = FileProvider.getUriForFile(
                context,
                context.getPackageName(),
                new File(Environment.getExternalStorageDirectory() + File.separator +context.getResources().getString(R.string.FolderName)+ File.separator + item.getTitle()));
        holder.shareView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                String packageName = context.getPackageName();
                view.startAnimation(fadeAnimation);
                // Sends the image as a JPEG stream, with a promotional text line naming this
                // package, through the system chooser.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/jpeg");
                intent.putExtra(Intent.EXTRA_TEXT, "*Get more Quotes according to your mood & needs.*\nhttp://play.google.com/store/apps/details?id=" + packageName);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                context.startActivity(Intent.createChooser(intent, "Share via :"));
            }
        });
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // position and item are the values captured when this row was bound.
                confirmDelete(position, item.getBitmap(), item.getTitle());
            }
        });

    }

    class CancelClickListener implements DialogInterface.OnClickListener {
        public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
        }
    }

    /**
     * NO only cancels the dialog. On YES the file is deleted, a warning toast is shown, the entry
     * at position is removed and the whole list is redrawn.
     */
    public void confirmDelete(int position, Bitmap bitmap, String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setTitle("Delete Confirmation");
        builder.setMessage("Are You sure want to delete " + title + "?");
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface confirmDeleteDialog, int which) {
                File file = new File(Environment.getExternalStorageDirectory() + File.separator + context.getResources().getString(R.string.FolderName) + File.separator + title);
                file.delete();
                ToastUtils.show(context, context.getResources().getString(R.string.delete), Toast.LENGTH_LONG, ToastUtils.WARNING);
                // The entry is removed before notifyDataSetChanged so that the redraw sees the
                // shorter list.
                images.remove(position);
                notifyDataSetChanged();
            }
        });

        builder.setNegativeButton("NO", new CancelClickListener());
        builder.show();
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView imageView;
        private ImageView shareView;
        private ImageView deleteView;
        View parentLayout;

        private ImageViewHolder(View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.image);
            shareView = itemView.findViewById(R.id.share);
            deleteView = itemView.findViewById(R.id.delete);
            parentLayout = itemView.findViewById(R.id.lyt_parent);
            // The whole row is clickable; share and delete get their own handlers at bind time.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                // getAdapterPosition reflects moves since binding, and it is
                // RecyclerView.NO_POSITION when the holder is detached from the data.
                clickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }

}
