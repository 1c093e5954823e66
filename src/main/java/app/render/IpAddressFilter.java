/*
 * Accepts an edit only if the resulting text is a partial dotted IPv4 address of up to four
 * one-to-three-digit groups, each no more than 255.
 */
package app.render;

import android.text.InputFilter;
import android.text.Spanned;

/**
 *
 * IpAddressFilter
 * 입력 필터링을 진행하는 클래스.
 * 정규식 표현식으로 문자 필터링 수행
 *
 */
public final class IpAddressFilter implements InputFilter
{
    public IpAddressFilter()
    {
        super();
    }

    public CharSequence filter(CharSequence s, int start, int end, Spanned d, int dst, int dend)
    {
        if (end > start) // characters are being inserted
        {
            String source = d.toString();
            String destination = source.substring(0, dst) + s.subSequence(start, end) + source.substring(dend);
            // A trailing dot matches, so "10." is allowed while typing; returning "" drops the
            // inserted characters.
            if (!destination.matches("^\\d{1,3}(\\.(\\d{1,3}(\\.(\\d{1,3}(\\.(\\d{1,3})?)?)?)?)?)?")) return "";
            String[] ips = destination.split("\\.");
            for (int i = 0; i < ips.length; i++)
            {
                int ip = Integer.valueOf(ips[i]);
                if (ip > 255) return "";
            }
        }
        // Null keeps the edit as typed; deletions skip every check.
        return null;
    }
}
