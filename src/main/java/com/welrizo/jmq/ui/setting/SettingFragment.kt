/*
 * A settings screen where the user changes birth date, nickname, gender and avatar, and can log
 * out. Each edit goes through a dialog or picker, writes to AppPreferences, then calls
 * viewModel.uploadNewUserInfo() and refreshUI(). refreshUI reads every shown value back from
 * AppPreferences, so the preferences are the state shared by the dialogs, the view model and the
 * views. The avatar flow uses the TakePhoto base class: camera (after the CAMERA permission is
 * granted) or gallery, with compression and a square crop. It ends in takeSuccess, which shows the
 * image, saves a local copy and uploads it.
 */
package com.welrizo.jmq.ui.setting

import android.Manifest
import android.content.DialogInterface
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProviders
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.jph.takephoto.app.TakePhotoFragment
import com.jph.takephoto.compress.CompressConfig
import com.jph.takephoto.model.CropOptions
import com.jph.takephoto.model.TResult
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions
import com.welrizo.jmq.AppHolder
import com.welrizo.jmq.R
import com.welrizo.jmq.constants.Constants
import com.welrizo.jmq.data.res.BaseIntResult
import com.welrizo.jmq.databinding.FragmentSettingBinding
import com.welrizo.jmq.net.BaseResultCallBack
import com.welrizo.jmq.net.RetrofitClient
import com.welrizo.jmq.net.RxSchedulerHelper
import com.welrizo.jmq.oss.OssUploadSync
import com.welrizo.jmq.ui.dialog.TwoBtnDialogFragment
import com.welrizo.jmq.utils.AppPreferences
import com.welrizo.jmq.utils.BitmapUtils
import com.welrizo.jmq.utils.DataUtils
import com.welrizo.jmq.utils.DialogUtil
import com.welrizo.jmq.utils.FilesUtils
import com.welrizo.jmq.utils.ImageUtils
import com.welrizo.jmq.utils.PickViewUtils
import com.welrizo.jmq.utils.ToastUtils
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.io.File
import java.util.Date

/**
 * 设置页面
 */
class SettingFragment : TakePhotoFragment() {

    /** 弹框样式  */
    private var mCurrentDialogStyle = R.style.DialogTheme2

    companion object {
        /**
         * Takes no arguments; everything the screen shows is read from AppPreferences.
         */
        fun newInstance() = SettingFragment()
    }

    /**
     * Set in onCreateView, and used by refreshUI and takeSuccess, so neither may run before the
     * view is inflated.
     */
    private lateinit var binding: FragmentSettingBinding
    /**
     * A new picker is built on every birth click; the select callback dismisses whichever one was
     * built last.
     */
    private lateinit var mTimePickView: TimePickerView
    /**
     * Set only in onActivityCreated; the click handlers that call it rely on the user not clicking
     * before then.
     */
    private lateinit var viewModel: SettingViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned root to the
        // container itself.
        binding = DataBindingUtil.inflate<FragmentSettingBinding>(
            inflater,
            R.layout.fragment_setting, container, false
        )
        //出生时间
        binding.layoutBirth.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Ignores clicks that arrive after the fragment is detached; the activity!! below
                // depends on this check.
                if (isAdded && activity != null) {
                    mTimePickView = PickViewUtils.initTimePickView(
                        activity!!,
                        object : OnTimeSelectListener {
                            override fun onTimeSelect(date: Date, v: View?) {
                                binding.tvBirth.text = DataUtils.getTime(date)
                                // The same formatted string goes to the label and to preferences,
                                // so the later refreshUI shows identical text.
                                AppPreferences.saveBirth(DataUtils.getTime(date))
                                viewModel.uploadNewUserInfo()
                                refreshUI()
                                mTimePickView.dismiss()
                            }

                        }, object : View.OnClickListener {
                            // The cancel listener is empty, so cancelling only closes the picker.
                            override fun onClick(v: View?) {
                            }
                        })
                    mTimePickView.show()
                }
            }
        })
        //用户名
        binding.layoutNickName.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (isAdded && activity != null) {
                    // The current nickname is passed as the initial text. On confirm, only the
                    // upload and refreshUI run here, and the cancel button gets a null listener.
                    val dialog = TwoBtnDialogFragment.editInstance(
                        AppHolder.getInstance().getString(R.string.rename),
                        AppPreferences.getNickName(),
                        AppHolder.getInstance().getString(R.string.confirm),
                        AppHolder.getInstance().getString(R.string.cancel),
                        object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                viewModel.uploadNewUserInfo()
                                refreshUI()
                            }
                        }, null
                    )
                    // The dialog's simple class name is used as its fragment tag.
                    DialogUtil.showDialogFragment(dialog, activity!!, dialog.javaClass.simpleName)
                }
            }
        })
        //退出登录
        binding.tvLogOut.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (isAdded && activity != null) {
                    val dialog = TwoBtnDialogFragment.newInstance(
                        AppHolder.getInstance().getString(R.string.hint),
                        AppHolder.getInstance().getString(R.string.login_out_hint),
                        AppHolder.getInstance().getString(R.string.confirm),
                        AppHolder.getInstance().getString(R.string.cancel),
                        object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                // The logout request still carries the token; local data is
                                // cleared and the activity closes once it has ended, whatever the
                                // reply.
                                RetrofitClient.service.logOut()
                                    .compose(RxSchedulerHelper.io_main())
                                    .doFinally {
                                        AppPreferences.clearSP()
                                        activity?.finish()
                                    }
                                    .subscribe(object : BaseResultCallBack<BaseIntResult>() {
                                        // The reply body is ignored; all the work happens in
                                        // doFinally.
                                        override fun onSuccess(m: BaseIntResult) {
                                        }
                                    })
                            }
                        }, null
                    )
                    DialogUtil.showDialogFragment(dialog, activity!!, dialog.javaClass.simpleName)
                }
            }
        })
        //头像
        binding.layoutHeadImage.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The menu indices decide the source: 0 is the camera (behind a permission
                // request) and 1 is the gallery.
                val builder = QMUIDialog.MenuDialogBuilder(activity)
                builder.addItems(
                    arrayOf("拍照", "相册"),
                    DialogInterface.OnClickListener { dialog, which ->
                        if (which == 0) {
                            //拍照
                            checkoutPermission()
                        } else {
                            //相册
                            //压缩
                            takePhoto.onEnableCompress(
                                CompressConfig.Builder().setMaxSize(512000).create(),
                                true
                            )
                            // The gallery path asks for no runtime permission; compression with
                            // the 512000 cap is enabled before picking, the same as on the camera
                            // path.
                            takePhoto.onPickFromGalleryWithCrop(
                                setImageUri(),
                                getCropOptions()
                            )

                        }
                        // The menu closes right after either action starts; the result comes back
                        // later in takeSuccess or takeFail.
                        dialog.dismiss()
                    }).create(mCurrentDialogStyle).show()
            }
        })
        //性别
        binding.layoutGender.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val builder = QMUIDialog.MenuDialogBuilder(activity)
                builder.addItems(
                    arrayOf("男", "女"),
                    DialogInterface.OnClickListener { dialog, which ->
                        AppPreferences.saveGender(which.toString())
                        // The gender is stored as the menu index string, so "男" is saved as "0"
                        // and "女" as "1", the two values refreshUI maps to R.string.man and
                        // R.string.woman.
                        viewModel.uploadNewUserInfo()
                        refreshUI()
                        dialog.dismiss()
                    }).create(mCurrentDialogStyle).show()
            }
        })
        return binding.root
    }

    /**
     * 申请相机权限
     */
    private fun checkoutPermission() {
        // RxPermissions is bound to the host activity; activity!! throws if the fragment is not
        // attached.
        val permission = RxPermissions(activity!!)
        // requestEach emits one Permission per requested name, here only CAMERA. A denial or an
        // error is silently dropped.
        permission.requestEach(Manifest.permission.CAMERA)
            .subscribe(object : Observer<Permission> {
                override fun onComplete() {
                }

                override fun onSubscribe(d: Disposable) {
                }

                override fun onNext(t: Permission) {
                    // The capture starts only when the permission is granted.
                    if (t.granted) {
                        takePhotoToHead()
                    }
                }

                override fun onError(e: Throwable) {
                }
            })
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The view model is scoped to this fragment, and loadUserData runs each time
        // onActivityCreated is called.
        viewModel = ViewModelProviders.of(this).get(SettingViewModel::class.java)
        viewModel.loadUserData()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The back button comes from the shared app bar and is hidden unless shown here.
        view.findViewById<ImageView>(R.id.appBarBackImage).visibility = View.VISIBLE
        view.findViewById<ImageView>(R.id.appBarBackImage).setImageResource(R.drawable.black_back)
        view.findViewById<ImageView>(R.id.appBarBackImage).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View) {
                // Back closes the whole host activity, not just this fragment.
                activity?.finish()
            }
        })
        view.findViewById<TextView>(R.id.appBarTitleText).text =
            AppHolder.getInstance().getString(R.string.mine_setting)

        // The first fill of the views comes from preferences; the edit handlers repeat it after
        // each change.
        refreshUI()
    }

    private fun refreshUI() {
        binding.tvNikeName.text = AppPreferences.getNickName()
        // Only "0" and "1" are mapped; any other stored value leaves tvGender with its previous
        // text.
        if (AppPreferences.getGender() == "0") {
            binding.tvGender.text = AppHolder.getInstance().getString(R.string.man)
        } else if (AppPreferences.getGender() == "1") {
            binding.tvGender.text = AppHolder.getInstance().getString(R.string.woman)
        }
        binding.tvBirth.text = AppPreferences.getBirth()
        // The avatar is looked up by the user id, the same key that uploadHeadImage uploads under.
        ImageUtils.showUserAvatarWithOSS(
            AppPreferences.getUserId().toString(),
            binding.circleImageView
        )
    }

    /**
     * 拍照并裁剪头像
     */
    fun takePhotoToHead() {
        // Each capture gets a new temp file, so earlier captures are not overwritten.
        val imageUri = setImageUri()
        // The second argument to onEnableCompress is true, and compression must be enabled before
        // the capture is started.
        takePhoto.onEnableCompress(CompressConfig.Builder().setMaxSize(512000).create(), true)
        takePhoto.onPickFromCaptureWithCrop(imageUri, getCropOptions())
    }


    /**
     * 设置头像path
     */
    private fun setImageUri(): Uri {
        // The file is named after the current millis, for example 1700000000000 gives
        // temp/1700000000000.jpg under the external storage root.
        val file = File(
            Environment.getExternalStorageDirectory(),
            "/temp/" + System.currentTimeMillis() + ".jpg"
        )
        // Creates the temp directory on first use; the result of mkdirs is not checked.
        if (!file.parentFile.exists()) {
            file.parentFile.mkdirs()
        }
        return Uri.fromFile(file)
    }

    /**
     * 配置头像剪裁
     */
    private fun getCropOptions(): CropOptions {

        val builder = CropOptions.Builder()
        // An aspect of 300 by 300 is a 1:1 ratio, so the crop is always square.
        builder.setAspectX(300).setAspectY(300)
        return builder.create()
    }

    override fun takeSuccess(result: TResult) {
        super.takeSuccess(result)
        //先显示
        ImageUtils.loadImage(result.image.originalPath, binding.circleImageView)
        //保存bitmap
        val path = Constants.PREVIEW_PATH + AppPreferences.getUserId()
        // The picked or captured file is decoded again so a copy can be written to the local
        // preview location.
        val bitmap = BitmapUtils.open(result.image.originalPath)
        // The preview path is PREVIEW_PATH plus the user id, so each user keeps one preview file
        // that is overwritten by every new avatar.
        FilesUtils.saveBitmap(File(path), path, bitmap)
        //上传
        uploadHeadImage(result.image.originalPath)
    }

    /**
     * 阿里云上传头像图片
     */
    private fun uploadHeadImage(
        uploadFilePath: String
    ) {
        // Uploads from the picked or captured file, keyed by the user id; nothing here waits for
        // the upload to finish or reports its outcome.
        OssUploadSync.asyncUploadImage(AppPreferences.getUserId().toString(), uploadFilePath)
    }

    override fun takeFail(result: TResult?, msg: String?) {
        super.takeFail(result, msg)
        // The same toast is shown for any failure, whether it came from the camera or the gallery.
        ToastUtils.showShort("拍照失败 请重试或者从相册获取")
    }
}
