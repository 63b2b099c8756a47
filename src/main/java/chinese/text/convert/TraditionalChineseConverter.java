package chinese.text.convert;

import android.content.Context;

import com.github.houbb.opencc4j.util.ZhConverterUtil;

/**
 * Chinese text to traditional characters ("c2t"), e.g. 贰 → 貳, 叁 → 叄, 万 → 萬. The conversion
 * tables ship with opencc4j, so the context is not needed for them.
 */
public class TraditionalChineseConverter {

    public static String c2t(Context context, String text) {
        return ZhConverterUtil.toTraditional(text);
    }
}
