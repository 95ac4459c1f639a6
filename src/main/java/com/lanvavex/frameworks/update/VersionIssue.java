/*
 * Holds a dotted numeric version as an int array and compares versions segment by segment as
 * numbers. Every constructor copies its source array or falls back to a copy of First (1.0.1), so
 * no two instances share an array. lessThan does the ordering, NeedUpdate wraps it with null
 * handling, and toString rebuilds the dotted form.
 */
package com.lanvavex.frameworks.update;

public class VersionIssue
{
    public static final VersionIssue First = new VersionIssue(new int[]{1, 0, 1});

    private int[] m_versionAry;

    public VersionIssue()
    {
        m_versionAry = First.m_versionAry.clone();
    }

    public VersionIssue(int [] versionAry)
    {
        if(versionAry == null || versionAry.length == 0)
        {
            m_versionAry = First.m_versionAry.clone();
        }
        else
        {
            m_versionAry = versionAry.clone();
        }
    }

    public VersionIssue(VersionIssue other)
    {
        if(other != null)
        {
            m_versionAry = other.m_versionAry.clone();
        }
        else
        {
            m_versionAry = First.m_versionAry.clone();
        }
    }

    public VersionIssue(String version)
    {
        if(version == null || version.isEmpty())
        {
            m_versionAry = First.m_versionAry.clone();
        }
        else
        {
            // Each segment goes through Integer.parseInt, so "1.a" or "1..2" throws
            // NumberFormatException; split drops trailing empty strings, so "1.2." becomes [1, 2]
            // and "." becomes an empty array, which isValid rejects.
            String [] strVersionArr = version.trim().split("\\.");
            m_versionAry = new int[strVersionArr.length];
            for(int i = 0; i < strVersionArr.length; i++)
            {
                m_versionAry[i] = Integer.parseInt(strVersionArr[i]);
            }
        }
    }

    // item从0开始。
    public int getItem(int item)
    {
        // A missing segment reads as 0, so segment 2 of "1.2" is 0.
        if(this.m_versionAry != null && item >= 0 && item < this.m_versionAry.length)
        {
            return this.m_versionAry[item];
        }
        return 0;
    }

    public int getItemCount()
    {
        return this.m_versionAry != null ? this.m_versionAry.length : 0;
    }

    public boolean isValid()
    {
        return this.m_versionAry != null && this.m_versionAry.length != 0;
    }

    // 当前版本是否小于from，逐段比较，公共段相同时段数少者较小。
    public boolean lessThan(VersionIssue from)
    {
        if(from == null || !from.isValid())
        {
            return false;
        }

        if(!isValid())
        {
            return true;
        }

        // Example: comparing 1.10 with 1.9 stops at segment 1 because 10 > 9 and returns false;
        // the comparison is numeric, not by string.
        int commonCount = Math.min(this.m_versionAry.length, from.m_versionAry.length);

        for(int i = 0; i < commonCount; i++)
        {
            if(this.m_versionAry[i] < from.m_versionAry[i])
            {
                return true;
            }
            if(this.m_versionAry[i] > from.m_versionAry[i])
            {
                return false;
            }
        }

        // When the common prefix is equal, the shorter version is smaller, so 1.2 is less than
        // 1.2.0 even though getItem reads the missing segment as 0.
        if(this.m_versionAry.length < from.m_versionAry.length)
        {
            return true;
        }
        return false;
    }

    public String toString()
    {
        if(!isValid())
        {
            // An empty array prints as "1.0.1".
            return First.toString();
        }

        StringBuilder strBuilder = new StringBuilder();
        for(int i = 0; i < this.m_versionAry.length; i++)
        {
            if(i != 0)
            {
                strBuilder.append('.');
            }
            strBuilder.append(this.m_versionAry[i]);
        }
        return strBuilder.toString();
    }

    /**
     * True only when dstVersion is strictly lower than curVersion; a null curVersion gives false,
     * and a null dstVersion with a non-null curVersion gives true.
     */
    public static boolean NeedUpdate(VersionIssue dstVersion, VersionIssue curVersion)
    {
        if(curVersion == null)
        {
            return false;
        }
        if(dstVersion == null)
        {
            return true;
        }
        return dstVersion.lessThan(curVersion);
    }
}
