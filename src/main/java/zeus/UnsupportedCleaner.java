package zeus;

import android.content.Context;

import com.alibaba.wlc.zeus.ZException;
import com.alibaba.wlc.zeus.clean.Cleaner;

/**
 * 不支持的查杀类，所有操作均抛出“不支持”异常。
 */
public class UnsupportedCleaner implements Cleaner {
    /**
     * 构造方法
     * @param context 未使用
     */
    public UnsupportedCleaner(Context context){}

    /**
     * 不支持方法
     * @param path 文件路径
     * @throws ZException 永远抛出不支持错误
     */
    @Override
    public void restore(String path) throws ZException {
        // Each Cleaner operation fails the same way, so callers get a ZException rather than a
        // silent no-op. The path is never examined.
        throw new ZException("unsupported");
    }

    /**
     * 不支持方法
     * @param path 文件路径
     * @throws ZException 永远抛出不支持错误
     */
    @Override
    public void separated(String path) throws ZException {
        throw new ZException("unsupported");
    }

    /**
     * 不支持方法
     * @param path 文件路径
     * @throws ZException 永远抛出不支持错误
     */
    @Override
    public void uninstall(String path) throws ZException {
        throw new ZException("unsupported");
    }
}
