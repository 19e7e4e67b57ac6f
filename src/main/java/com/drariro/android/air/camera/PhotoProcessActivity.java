/*
 * Lets the user decorate a captured photo and save it. The image from the intent's data URI is
 * shown in a GPU image view, with a touch overlay of the same size on top that holds stickers and
 * up to five tag labels. Tags come from a text dialog, tapped views, activity results or a
 * nearby-place picker fed by a Baidu POI search. Each new tag is placed where a hidden placeholder
 * label was last moved. Saving draws the filtered image, stickers and tags into one bitmap and
 * writes it as a JPEG on a background task. If a challenge id was passed in, the picture is then
 * uploaded; in every case a share prompt follows unless the upload fails. The progress dialog
 * field is shared by the place lookup and the save.
 */
package com.drariro.android.air.camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.bumptech.glide.Glide;
import com.drariro.android.air.R;
import com.drariro.android.air.camera.model.EmojiItem;
import com.drariro.android.air.camera.model.TagItem;
import com.drariro.android.air.camera.utils.BitmapFileSaver;
import com.drariro.android.air.camera.utils.DateFormatter;
import com.drariro.android.air.camera.utils.EmojiRepository;
import com.drariro.android.air.camera.utils.ScreenUtils;
import com.drariro.android.air.camera.utils.StoragePaths;
import com.drariro.android.air.camera.views.AddressPanelView;
import com.drariro.android.air.camera.views.MyHighlightView;
import com.drariro.android.air.camera.views.MyImageViewDrawableOverlay;
import com.drariro.android.air.camera.views.TagLabelView;
import com.drariro.android.air.gps.GpsLocationService;
import com.drariro.android.air.net.HttpRequester;
import com.drariro.android.air.net.ServerApi;
import com.drariro.android.air.util.ActivityStack;
import com.drariro.android.air.util.DeviceStore;
import com.drariro.android.air.util.DialogUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

import org.json.JSONObject;

public class PhotoProcessActivity extends Activity {
	/**
	 * Filtered base image; its capture is the bottom layer of the saved picture.
	 */
	GPUImageView gpuImageView;
	/**
	 * Holds the overlay view, the address panel and the tag labels, stacked in the order
	 * setupOverlay adds them.
	 */
	ViewGroup drawingContainer;
	/**
	 * Toolbar tabs; selectTextButton uses lastSelectedView to ignore a repeated tap on the same
	 * tab.
	 */
	TextView filterButton, stickerButton, textButton;
	ViewGroup toolbarArea;
    /**
     * Touch layer that holds stickers and labels; its width and height set the size of the saved
     * bitmap.
     */
    private MyImageViewDrawableOverlay drawableOverlay;
    private View bottomPanel;
    /**
     * Full-image layer shown while a tag position is chosen; a tap on it moves tagLabelView to the
     * touch point.
     */
    private AddressPanelView addressPanel;
    /**
     * Placeholder label that marks where the next tag goes. It is never added to tagViews, and
     * onLabelClick ignores taps on it.
     */
    private TagLabelView tagLabelView;
    /**
     * Set by the async load callback and null until then; used as the unfiltered fallback when
     * capture is interrupted.
     */
    private Bitmap originalBitmap;
    private Bitmap processedBitmap;
    /**
     * Taken from the intent; when non-empty, the saved picture is uploaded as that challenge's
     * result.
     */
    private String challengeId;
    /**
     * Labels added by addTag, capped at five; these are drawn into the saved picture and removed
     * again on confirmed delete.
     */
    private List<TagLabelView> tagViews = new ArrayList<>();
    private TextView lastSelectedView;
    /**
     * Shared by loadNearbyPois and SavePictureTask; every dismiss first checks that it is non-null
     * and showing.
     */
    private ProgressDialog progressDialog;
	private DeviceStore dataStore;

	/**
	 * Hides the address panel, then turns returned text into a tag. Request code 8080 gives a
	 * type-0 tag and 9090 gives a type-1 tag, the same type the place picker uses. A null intent
	 * or empty text adds nothing.
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        addressPanel.hide();
        super.onActivityResult(requestCode, resultCode, data);
        if(8080 == requestCode && null != data) {
            String label = data.getStringExtra("PARAM_EDIT_TEXT");
            if(!TextUtils.isEmpty(label)) {
                addTag(new TagItem(0, label));
            }
        } else if(9090 == requestCode && null != data) {
            String label = data.getStringExtra("PARAM_EDIT_TEXT");
            if(!TextUtils.isEmpty(label)) {
                addTag(new TagItem(1, label));
            }
        }
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers with ActivityStack so that finishAll in showShareDialog can close this screen
		// with the rest.
		ActivityStack.getInstance().push(this);
        challengeId = getIntent().getStringExtra("challengeId");
		setContentView(R.layout.activity_image_process);
        dataStore = new DeviceStore(this);
		// The default of -1 means no sticker was preselected; the delayed runnable below checks
		// this.
		emojiIndex = getIntent().getIntExtra("emoji", -1);
		// image process
		findViewById(R.id.reCapture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.savePicture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveComposedPicture();
            }
        });
        findViewById(R.id.sticker).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStickerPicker();
            }
        });
        // Asks for tag text in a dialog; empty input shows a snackbar and adds nothing, otherwise
        // a type-0 tag is added.
        findViewById(R.id.inputLable).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(PhotoProcessActivity.this);
                alertDialog.setTitle("添加标签");
                LinearLayout linearLayout = new LinearLayout(PhotoProcessActivity.this);
                final EditText contentView = new EditText(linearLayout.getContext());
                LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                linearParams.setMargins(10, 10, 10, 10);
                contentView.setLayoutParams(linearParams);
                linearLayout.addView(contentView);
                alertDialog.setView(linearLayout);
                alertDialog.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (contentView.getText().toString().length() < 1) {
                            Snackbar.make(findViewById(R.id.root), "未输入文字！", Snackbar.LENGTH_SHORT).show();
                            return;
                        }
                        TagItem item = new TagItem(0, contentView.getText().toString());
                        addTag(item);
                    }
                });
                alertDialog.setNegativeButton(R.string.cancel, null);
                alertDialog.show();
            }
        });
        // Place tags come from nearby POIs; the search runs only while the cached list is empty.
        findViewById(R.id.placeLable).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadNearbyPois();
            }
        });
        gpuImageView = (GPUImageView) findViewById(R.id.gpuimage);
        // Height is width times 4/3, so a 1080 px wide screen gives a 1080 x 1440 view. This
        // matches the overlay and address panel sizes in setupOverlay, so touch positions line up
        // across the layers.
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
                ScreenUtils.getScreenWidth(this),
                (int) (ScreenUtils.getScreenWidth(this) * (4.0f / 3.0f)));
        gpuImageView.setLayoutParams(imageParams);
        drawingContainer = (ViewGroup) findViewById(R.id.drawing_view_container);
        stickerButton = (TextView) findViewById(R.id.sticker_btn);
        filterButton = (TextView) findViewById(R.id.filter_btn);
        textButton = (TextView) findViewById(R.id.text_btn);
        toolbarArea = (ViewGroup) findViewById(R.id.toolbar_area);
        // Must run before anything reads EmojiRepository.emojiItems, which both the delayed
        // runnable and StickerAdapter index.
        EmojiRepository.initEmojis();
		// setupOverlay needs drawingContainer and toolbarArea found above, and must come before
		// bindToolbarListeners, which uses addressPanel, tagLabelView and drawableOverlay.
		setupOverlay();
		bindToolbarListeners();
        // Loading is asynchronous, so originalBitmap stays null until this callback fires.
        BitmapFileSaver.loadBitmap(this, getIntent().getData(), new BitmapFileSaver.OnBitmapLoadedListener() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                originalBitmap = bitmap;
                gpuImageView.setImage(originalBitmap);
            }
        });
        // Runs 300 ms after onCreate returns. With a preselected emoji index it hides the toolbar
        // area and adds that sticker straight to the overlay; the index must be valid in
        // emojiItems, or get throws.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (emojiIndex >= 0) {
                    findViewById(R.id.toolbar_area).setVisibility(View.GONE);
                    // add sticker
                    EmojiItem emojiItem = EmojiRepository.emojiItems.get(emojiIndex);
                    EmojiRepository.addSticker(drawableOverlay, PhotoProcessActivity.this, emojiItem, new EmojiRepository.OnStickerSelectedListener() {
                        @Override
                        public void onStickerSelected(EmojiItem emojiResId) {
                            PhotoProcessActivity.this.addressPanel.hide();
                        }
                    });
                }
            }
        }, 300);
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Keeps ActivityStack from holding a destroyed activity.
        ActivityStack.getInstance().remove(this);
    }

    /**
     * Adds a type-0 tag from the tapped view's text; the view must be a TextView, or the cast
     * throws.
     */
    public void tagClick(View view) {
        TextView textView = (TextView) view;
        addTag(new TagItem(0, textView.getText().toString()));
    }

    /**
     * Each tab does nothing when tapped twice in a row, because selectTextButton returns false.
     * The sticker tab hides the placeholder with GONE and the filter tab with INVISIBLE. The text
     * tab shows the address panel and the bottom tag panel.
     */
    private void bindToolbarListeners() {
        stickerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!selectTextButton(stickerButton)) return;
                addressPanel.hide();
                tagLabelView.setVisibility(View.GONE);
                bottomPanel.setVisibility(View.GONE);
            }
        });
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!selectTextButton(filterButton)) return;
                addressPanel.hide();
                tagLabelView.setVisibility(View.INVISIBLE);
                bottomPanel.setVisibility(View.GONE);
            }
        });
        textButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!selectTextButton(textButton)) return;
                addressPanel.show();
                bottomPanel.setVisibility(View.VISIBLE);
            }
        });
        addressPanel.setTxtClicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        addressPanel.setAddrClicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        drawableOverlay.setOnDrawableEventListener(overlayListener);
        // A confirmed single tap moves the placeholder to the overlay's last touch point and shows
        // the address panel, so the next tag lands there; postInvalidate redraws the container
        // with the moved label.
        drawableOverlay.setSingleTapListener(new ImageViewTouch.OnImageViewTouchSingleTapListener() {
            @Override
            public void onSingleTapConfirmed() {
                tagLabelView.moveTo((int) drawableOverlay.getmLastMotionScrollX(), (int) drawableOverlay.getmLastMotionScrollY());
                tagLabelView.setVisibility(View.VISIBLE);
                addressPanel.show();
                drawingContainer.postInvalidate();
            }
        });
        // Tapping the address panel closes it and moves the placeholder to that touch point.
        addressPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addressPanel.hide();
                tagLabelView.moveTo((int) addressPanel.getmLastTouchX(), (int) addressPanel.getmLastTouchY());
                tagLabelView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Builds the layers inside drawingContainer from bottom to top: the overlay view, then the
     * address panel, which is hidden at first, then the placeholder label. The tag bottom panel
     * goes into toolbarArea and stays GONE until the text tab is chosen.
     */
    private void setupOverlay() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View capturePictureView = inflater.inflate(R.layout.view_drawable_overlay, null);
        drawableOverlay = (MyImageViewDrawableOverlay) capturePictureView.findViewById(R.id.drawable_overlay);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ScreenUtils.getScreenWidth(this), (int)(ScreenUtils.getScreenWidth(this)*(4.0f/3.0f)));
        drawableOverlay.setLayoutParams(layoutParams);
        capturePictureView.setLayoutParams(layoutParams);
        drawingContainer.addView(capturePictureView);
        RelativeLayout.LayoutParams vp = new RelativeLayout.LayoutParams(ScreenUtils.getScreenWidth(this), (int)(ScreenUtils.getScreenWidth(this)*(4.0f/3.0f)));
        addressPanel = new AddressPanelView(this);
        addressPanel.setLayoutParams(vp);
        drawingContainer.addView(addressPanel);
        addressPanel.hide();
        tagLabelView = new TagLabelView(this);
        tagLabelView.initEmpty();
        // During onCreate the overlay has not been laid out yet, so getWidth() is 0 and the
        // placeholder starts at (0, 0); addTag checks for exactly that origin.
        EmojiRepository.addTagLabel(drawableOverlay, drawingContainer, tagLabelView, drawableOverlay.getWidth() / 2, drawableOverlay.getWidth() / 2);
        tagLabelView.setVisibility(View.INVISIBLE);

        bottomPanel = LayoutInflater.from(this).inflate(R.layout.view_label_bottom, null);
        bottomPanel.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        toolbarArea.addView(bottomPanel);
        bottomPanel.setVisibility(View.GONE);
    }

    /**
     * Label taps on the placeholder do nothing. Any other label asks for confirmation, then is
     * removed from the container and from tagViews, which frees one of the five slots.
     */
    private MyImageViewDrawableOverlay.DrawableEventListener overlayListener = new MyImageViewDrawableOverlay.DrawableEventListener() {
        @Override
        public void onHighlightClick(MyHighlightView highlightView) {
            addressPanel.hide();
        }

        @Override
        public void onLabelClick(final TagLabelView label) {
            if (label.equals(tagLabelView)) {
            } else {
                new AlertDialog.Builder(PhotoProcessActivity.this).setTitle(R.string.warning)
                    .setMessage("是否需要删除该标签！")
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            EmojiRepository.removeTagLabel(drawableOverlay, drawingContainer, label);
                            tagViews.remove(label);
                        }
                    }).setNegativeButton(R.string.cancel, null).show();
            }
        }

        @Override
        public void onHighlightDown(MyHighlightView highlightView) {

        }

        @Override
        public void onFocusChange(MyHighlightView highlightView, MyHighlightView highlightView2) {

        }

        @Override
        public void onHighlightMove(MyHighlightView highlightView) {

        }
    };

    /**
     * Save the picture
     */
    private void saveComposedPicture() {
        // The output has the overlay's size. The filtered capture is scaled to fill it. If capture
        // is interrupted, the unfiltered originalBitmap is drawn instead. Stickers and tagViews
        // are drawn on top, and writing the file is left to SavePictureTask off the main thread.
        Bitmap outputBitmap =
                Bitmap.createBitmap(drawableOverlay.getWidth(), drawableOverlay.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(outputBitmap);
        RectF rectF = new RectF(0, 0, drawableOverlay.getWidth(), drawableOverlay.getHeight());
        try {
            canvas.drawBitmap(gpuImageView.capture(), null, rectF, null);
        } catch (InterruptedException e) {
            e.printStackTrace();
            canvas.drawBitmap(originalBitmap, null, rectF, null);
        }
        EmojiRepository.drawOnCanvas(canvas, drawableOverlay, tagViews);
        new SavePictureTask().execute(outputBitmap);
    }

	/**
	 * Shows poiResults in a bottom sheet. Choosing a row adds a type-1 tag with that row's title
	 * text and closes the sheet.
	 */
	void showPoiPicker() {
		RecyclerView selectionView = new RecyclerView(this);
		selectionView.setItemAnimator(new DefaultItemAnimator());
		selectionView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
		PoiAdapter poiAdapter = new PoiAdapter();
		selectionView.setAdapter(poiAdapter);
		final BottomSheetDialog dialog = new BottomSheetDialog(this);
		dialog.setContentView(selectionView);
		dialog.show();
		poiAdapter.setItemClickListener(new OnPoiSelectedListener() {
			@Override
			public void onPoiSelected(int position, String address) {
				TagItem item = new TagItem(1, address);
				addTag(item);
				dialog.dismiss();
			}
		});
	}

    /**
     * Three-column grid of every emoji; a pick adds a sticker but does not dismiss the sheet.
     */
    void showStickerPicker() {
        RecyclerView galleryView = new RecyclerView(this);
        galleryView.setItemAnimator(new DefaultItemAnimator());
        galleryView.setLayoutManager(new GridLayoutManager(this, 3));
        galleryView.setAdapter(new StickerAdapter());
        final BottomSheetDialog dialog = new BottomSheetDialog(this);
        dialog.setContentView(galleryView);
        dialog.show();
    }

    /**
     * Mirrors EmojiRepository.emojiItems by position; Glide loads each item's resource id into the
     * cell.
     */
    class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerViewHolder> {
		@Override
		public int getItemCount() {
			return EmojiRepository.emojiItems.size();
		}

        @Override
        public void onBindViewHolder(StickerViewHolder holder, int position) {
            final EmojiItem item = EmojiRepository.emojiItems.get(position);
            Glide.with(PhotoProcessActivity.this)
                    .load(item.getResId())
                    .into(holder.imageView);
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // On selection the address panel is hidden, so the new sticker is not covered
                    // by it.
                    EmojiRepository.addSticker(drawableOverlay, PhotoProcessActivity.this, item, new EmojiRepository.OnStickerSelectedListener() {
                        @Override
                        public void onStickerSelected(EmojiItem emojiResId) {
                            PhotoProcessActivity.this.addressPanel.hide();
                        }
                    });
                }
            });
        }

        @Override
        public StickerViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View itemView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.item_gallery, null);
            return new StickerViewHolder(itemView);
        }

        class StickerViewHolder extends RecyclerView.ViewHolder {
            ImageView imageView;

            public StickerViewHolder(View itemView) {
                super(itemView);
                imageView = (ImageView) itemView.findViewById(R.id.gallery_sample_image);
            }
        }
    }

    /**
     * Reads the activity's poiResults list directly. The "address" key, which loadNearbyPois fills
     * with the POI name, becomes the title. The "distance" key, filled with the POI address,
     * becomes the subtitle.
     */
    class PoiAdapter extends RecyclerView.Adapter<PoiAdapter.PoiViewHolder> {
		private OnPoiSelectedListener itemClickListener;

		public void setItemClickListener(final OnPoiSelectedListener listener) {
			this.itemClickListener = listener;
		}

		@Override
		public void onBindViewHolder(final PoiViewHolder holder, final int position) {
			HashMap<String, String> poiMap = poiResults.get(position);
			holder.titleText.setText(poiMap.get("address"));
			String distance = poiMap.get("distance");
			holder.subtitleText.setText(distance);
			// A listener is attached only if one was set when the row is bound; it reports the row
			// position and the title shown.
			if (null != itemClickListener) {
				holder.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						itemClickListener.onPoiSelected(position, holder.titleText.getText().toString());
					}
				});
			}
		}

		@Override
		public PoiViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
			return new PoiViewHolder(view);
		}

		@Override
		public int getItemCount() {
			return poiResults.size();
		}

		class PoiViewHolder extends RecyclerView.ViewHolder {
			TextView titleText;
			TextView subtitleText;

			public PoiViewHolder(final View itemView) {
				super(itemView);
				titleText = (TextView) itemView.findViewById(android.R.id.text1);
				subtitleText = (TextView) itemView.findViewById(android.R.id.text2);
				subtitleText.setTextColor(getResources().getColor(R.color.dark_0x64));
			}
		}
	}

	// <editor-fold defaultstate="collapsed" desc=" BDMAP " >
	int emojiIndex;
	/**
	 * Cache of nearby places, filled once by a successful search; while it is non-empty, later
	 * taps show the picker without searching again.
	 */
	ArrayList<HashMap<String, String>> poiResults = new ArrayList<>();

	/**
	 * With an empty cache it shows a progress dialog and reads the last known location from the
	 * best enabled provider for GpsLocationService's criteria. It converts the GPS coordinates to
	 * Baidu's system and searches within 300 m for up to 40 results per page. With no provider or
	 * no location it dismisses the dialog and shows a toast instead.
	 */
	public void loadNearbyPois() {
        if (poiResults.size() < 1) {
            progressDialog = DialogUtils.showProgressDialog(this, true, "正在获取位置", null);
            //获取地理位置管理器
            LocationManager locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
            String provider = locationManager.getBestProvider(GpsLocationService.createCriteria(), true);
            // no enabled provider means no known location
            Location location = provider != null ? locationManager.getLastKnownLocation(provider) : null;
            if(location != null) {
                PoiSearch mPoiSearch = PoiSearch.newInstance();
                CoordinateConverter converter = new CoordinateConverter();
                converter.from(CoordinateConverter.CoordType.GPS);
                converter.coord(new LatLng(location.getLatitude(), location.getLongitude()));
                LatLng desLatLng = converter.convert();
                PoiNearbySearchOption option = new PoiNearbySearchOption();
                option.location(desLatLng);
                option.radius(300);
                option.keyword("小区");
                option.pageCapacity(40);
                mPoiSearch.searchNearby(option);
                mPoiSearch.setOnGetPoiSearchResultListener(new OnGetPoiSearchResultListener() {
                    @Override
                    public void onGetPoiResult(PoiResult poiResult) {
                        if (null != progressDialog && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        System.out.println();
                        // Results are appended to the cache and the picker opens. An empty or null
                        // result only shows a toast, so the cache stays empty and the next tap
                        // searches again.
                        if(poiResult != null && poiResult.getAllPoi() != null && poiResult.getAllPoi().size() > 0) {
                            for(PoiInfo info : poiResult.getAllPoi()) {
                                HashMap<String, String> map = new HashMap<>();
                                map.put("address", info.name);
                                map.put("distance", info.address);
                                poiResults.add(map);
                            }
                            showPoiPicker();
                        } else {
                            Toast.makeText(PhotoProcessActivity.this, "获取周边信息失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
                        System.out.println();
                    }

                    @Override
                    public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

                    }
                });
            } else {
                if (null != progressDialog && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Toast.makeText(this, "获取周边信息失败", Toast.LENGTH_SHORT).show();
            }
        } else {
            showPoiPicker();
        }
    }
    // </editor-fold>

    interface OnPoiSelectedListener {
		/**
		 * Receives the row position and the title text shown in that row.
		 */
		void onPoiSelected(final int position, final String address);
	}

	/**
	 * Both buttons close every activity in ActivityStack and this one. The share button then
	 * starts PicShareActivity with the file path, the challenge key, which can be null or empty,
	 * and the "example" extra forwarded from this screen's intent.
	 */
	void showShareDialog(final String jpegAbsPath, final String challengeKey) {
		AlertDialog.Builder builder = new AlertDialog.Builder(PhotoProcessActivity.this);
		builder.setMessage("保存成功，是否分享给其他朋友？");
		builder.setPositiveButton("去分享", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ActivityStack.getInstance().finishAll();
                PhotoProcessActivity.this.finish();
				// finish() does not end this method, so the share screen is still started after
				// the stack is cleared.
				startActivity(new Intent(PhotoProcessActivity.this,
						PicShareActivity.class).putExtra("picture", jpegAbsPath)
                        .putExtra("key", challengeKey)
                        .putExtra("example", getIntent().getStringExtra("example")));
			}
		});
		builder.setNegativeButton(R.string.cancel,
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					ActivityStack.getInstance().finishAll();
                    PhotoProcessActivity.this.finish();
				}
			});
		builder.show();
	}

    /**
     * Returns false only when the same button was also the last one selected. For example, sticker
     * then sticker gives false for the second tap, while sticker then filter gives true. The first
     * call always records the button and returns true.
     */
    private boolean selectTextButton(TextView button) {
        if(lastSelectedView == null) {
            lastSelectedView = button;
        } else if(lastSelectedView.equals(button)) {
            return false;
        }
        lastSelectedView = button;
        return true;
    }

    /**
     * Hides the address panel and the placeholder. A sixth tag is refused with a snackbar.
     * Otherwise the new label goes at the placeholder's left and top. For the first tag, if the
     * placeholder is still at (0, 0), both coordinates are derived from the overlay width: a 1080
     * px wide overlay gives (530, 540).
     */
    private void addTag(TagItem item) {
        addressPanel.hide();
        tagLabelView.setVisibility(View.INVISIBLE);
        if (tagViews.size() >= 5) {
            Snackbar.make(findViewById(R.id.root), "您只能添加5个标签！", Snackbar.LENGTH_SHORT).show();
        } else {
            int x = tagLabelView.getLeft(), y = tagLabelView.getTop();
            if (tagViews.size() == 0 && x == 0 && y == 0) {
                x = drawableOverlay.getWidth() / 2 - 10;
                y = drawableOverlay.getWidth() / 2;
            }
            TagLabelView label = new TagLabelView(this);
            label.setTagItem(item);
            EmojiRepository.addTagLabel(drawableOverlay, drawingContainer, label, x, y);
            tagViews.add(label);
        }
    }

    /**
     * onPreExecute shows the saving dialog on the main thread, and doInBackground writes the JPEG
     * and returns its path, or null after an exception. onPostExecute then uploads the file or
     * goes straight to the share prompt.
     */
    private class SavePictureTask extends AsyncTask<Bitmap, Void, String> {
        Bitmap bitmap;
        @Override
        protected String doInBackground(Bitmap... bitmaps) {
            String jpegAbsPath = null;
            try {
                bitmap = bitmaps[0];
                // The name is a timestamp down to the second, so two saves in the same second
                // produce the same file name.
                String filename = DateFormatter.format(new Date(), "yyyyMMddHHmmss");
                jpegAbsPath = BitmapFileSaver.saveBitmap(PhotoProcessActivity.this, StoragePaths.getPictureDir()
                             +"/"+ filename + ".jpg", false, bitmap);

            } catch(Exception e) {
                e.printStackTrace();
                // toasts must be shown from the main thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(PhotoProcessActivity.this, "图片处理错误，请退出相机并重试", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            return jpegAbsPath;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = DialogUtils.showProgressDialog(PhotoProcessActivity.this, true, getString(R.string.saving), null);
        }

        @Override
        protected void onPostExecute(final String jpegAbsPath) {
            super.onPostExecute(jpegAbsPath);
            // With a challenge id, the file is uploaded first. A response counts as accepted only
            // when its status is 0, since a missing status defaults to 1, and a "content" object
            // must also be present. Only then is the stored challenge record marked finished and
            // uploaded with the image URL and local path, and the key is kept. Otherwise the key
            // stays empty.
            if(!TextUtils.isEmpty(challengeId)) {
                ServerApi.submitChallenge(PhotoProcessActivity.this, challengeId, jpegAbsPath,
                        new HttpRequester.UploadListener() {
                            @Override
                            public void onSuccess(int status, String responseString) {
                                if (null != progressDialog && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                String challengeKey = "";
                                try {
                                    JSONObject json = new JSONObject(responseString);
                                    if (json.optInt("status", 1) == 0) {
                                        DeviceStore.ChallengeRecord record = dataStore.getChallenge(challengeId);
                                        JSONObject contentJson = json.optJSONObject("content");
                                        if (null != contentJson) {
                                            record.imageUrl = contentJson.optString("img");
                                            record.finished = true;
                                            record.uploaded = true;
                                            record.localPath = jpegAbsPath;
                                            dataStore.saveChallenge(record);
                                            challengeKey = contentJson.optString("key");
                                        }
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                // Camera-flow activities are closed before the share prompt
                                // whether or not the response was accepted.
                                CameraFlowManager.getInstance().finishAllActivities();
                                showShareDialog(jpegAbsPath, challengeKey);
                            }

                            @Override
                            public void onFailure(int status, String responseString) {
                                if (null != progressDialog && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                Toast.makeText(PhotoProcessActivity.this, "提交失败，请稍后再试", Toast.LENGTH_SHORT).show();
                                CameraFlowManager.getInstance().finishAllActivities();
                            }
                        });
            } else {
                // Without a challenge there is no upload, so the share prompt opens at once with a
                // null key.
                if (null != progressDialog && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                CameraFlowManager.getInstance().finishAllActivities();
                showShareDialog(jpegAbsPath, null);
            }
        }
    }
}
