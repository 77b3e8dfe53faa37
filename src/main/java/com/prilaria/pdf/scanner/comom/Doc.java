/*
 * Holds one document entry: an optional id, folder name, creation time, position, original and
 * cropped image paths, filter type, points string, temp path and child count. It implements
 * Parcelable so it can be put into an Intent or a Bundle. The Parcel constructor reads the fields
 * in exactly the order and types that writeToParcel writes them. The nullable docId is preceded by
 * a presence byte. Getters and setters cover only some of the fields; points, tempPath and
 * childrenCount are reached as public fields.
 */
package com.prilaria.pdf.scanner.comom;

import android.os.Parcel;
import android.os.Parcelable;

public class Doc implements Parcelable {
    public Long docId;
    public String folderName;
    public long createTime;
    public long position;
    public String originPath;          //origin file
    public String cropPath;            //crop
    /**
     * Stays 1 when the no-arg constructor is used; the full constructor overwrites it.
     */
    public int filterType = 1;
    public String points;
    /**
     * Neither constructor sets this. DocList sets it to 1 for a new entry and increments it for
     * each doc merged into that entry.
     */
    public int childrenCount;

    public Doc() {
    }

    /**
     * Leaves points and tempPath null and childrenCount at 0.
     */
    public Doc(Long docId, String folderName, long createTime, long position, String originPath, String cropPath, int filterType) {
        this.docId = docId;
        this.folderName = folderName;
        this.createTime = createTime;
        this.position = position;
        this.originPath = originPath;
        this.cropPath = cropPath;
        this.filterType = filterType;
    }

    /**
     * Must mirror writeToParcel field by field; reordering or changing a type here shifts every
     * later value read.
     */
    protected Doc(Parcel in) {
        // A zero marker means docId was null when written; any other value means a long follows.
        if (in.readByte() == 0) {
            docId = null;
        } else {
            docId = in.readLong();
        }
        folderName = in.readString();
        createTime = in.readLong();
        position = in.readLong();
        originPath = in.readString();
        cropPath = in.readString();
        filterType = in.readInt();
        points = in.readString();
        tempPath = in.readString();
        childrenCount = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null Long cannot be written as a long, so a flag byte records whether a value follows.
        if (docId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(docId);
        }
        dest.writeString(folderName);
        dest.writeLong(createTime);
        dest.writeLong(position);
        dest.writeString(originPath);
        dest.writeString(cropPath);
        dest.writeInt(filterType);
        dest.writeString(points);
        // tempPath is declared below the accessors but is still part of the parceled state, in
        // this position.
        dest.writeString(tempPath);
        dest.writeInt(childrenCount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Static field that Parcel and Bundle use to rebuild Doc instances from parceled data.
     */
    public static final Creator<Doc> CREATOR = new Creator<Doc>() {
        @Override
        public Doc createFromParcel(Parcel in) {
            return new Doc(in);
        }

        @Override
        public Doc[] newArray(int size) {
            return new Doc[size];
        }
    };

    public Long getDocId() {
        return docId;
    }

    public void setDocId(Long docId) {
        this.docId = docId;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getPosition() {
        return position;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    public String getOriginPath() {
        return originPath;
    }

    public void setOriginPath(String originPath) {
        this.originPath = originPath;
    }

    public String getCropPath() {
        return cropPath;
    }

    public void setCropPath(String cropPath) {
        this.cropPath = cropPath;
    }

    public int getFilterType() {
        return filterType;
    }

    public void setFilterType(int filterType) {
        this.filterType = filterType;
    }

    /**
     * Neither constructor sets this; it is only carried through parceling and toString.
     */
    public String tempPath;

    @Override
    public String toString() {
        return "Doc{" +
                "id=" + docId +
                ", folderName='" + folderName + '\'' +
                ", createTime=" + createTime +
                ", position=" + position +
                ", originPath='" + originPath + '\'' +
                ", cropPath='" + cropPath + '\'' +
                ", filterType=" + filterType +
                ", points='" + points + '\'' +
                ", tempPath='" + tempPath + '\'' +
                ", childrenCount=" + childrenCount +
                '}';
    }

}
