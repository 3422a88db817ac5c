/*
 * Lists image files in a recycler view, decoding each at a reduced size to match its view's height
 * and opening the file in an external viewer when tapped. Decoding waits until the image view has
 * been laid out, because the sample size is derived from the view's measured height.
 */
package app.filter;

import com.dranotia.skitracker.R;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.List;

public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoViewHolder> {

    private Context context;
    private List<File> files;

    public class PhotoViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image_view);
        }
    }

    public PhotoAdapter(Context context, List<File> files) {
        this.context = context;
        this.files = files;
    }

    /**
     * Decodes in two passes: the first reads only the image bounds, the second decodes pixels at a
     * sample size of image height divided by view height. For a 3000 px image in a 400 px view the
     * factor is 7, which the decoder rounds down to the power of two 4, giving a 750 px tall
     * bitmap.
     */
    private void loadScaledBitmap(String path, ImageView view) {
        int targetHeight = view.getHeight();
        // Get the dimensions of the bitmap
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bmOptions);
        int actualHeight = bmOptions.outHeight;

        // Determine how much to scale down the image
        int scaleFactor = actualHeight / targetHeight;

        // Decode the image file into a Bitmap sized to fill the view
        bmOptions.inJustDecodeBounds = false;
        bmOptions.inSampleSize = scaleFactor;
        bmOptions.inPurgeable = true;
        Bitmap bitmap = BitmapFactory.decodeFile(path, bmOptions);
        view.setImageBitmap(bitmap);
    }

    /**
     * Builds a content URI through the file provider and grants read permission on it, so the
     * receiving app can open the file without direct file access.
     */
    private void openPhoto(int position) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(FileProvider.getUriForFile(context, "com.dranotia.skitracker.imageprovider", files.get(position)), "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    public void bindHolder(final PhotoViewHolder holder, final int position) {
        // The view height is only known after layout, so loading runs in a one-shot layout
        // listener that removes itself before decoding.
        holder.imageView.getViewTreeObserver().addOnGlobalLayoutListener(
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    holder.imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    loadScaledBitmap(files.get(position).getAbsolutePath(), holder.imageView);
                }
            }
        );
        // Opens the file at the position captured when this holder was bound.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPhoto(position);
            }
        });
    }

    @NonNull
    @Override
    public PhotoViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int type) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.list_item_photo, viewGroup, false);
        return new PhotoViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    @Override
    public void onBindViewHolder(@NonNull PhotoViewHolder holder, int position) {
        bindHolder(holder, position);
    }
}
