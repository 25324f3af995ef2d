package com.velnemex.prosehat.model;

/**
 * Pengguna yang sedang masuk, tersimpan di SharedPreference user_data.
 */
public class User {

    public Double id;
    public String uuid;
    public String name;
    public String email;
    public String phone;
    public String gender;
    public String birth;
    public String address;
    public String photo;
    public String province;
    public String city;
    public String district;
    public String facebook_id;
    // Nomor telepon sudah diverifikasi.
    public Boolean verified;
    public Boolean verified_email;
}
